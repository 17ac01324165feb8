// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    public static class BufferSource implements MultiBufferSource {
        public VertexConsumer getBuffer(RenderType type) { return null; }
    }
}
