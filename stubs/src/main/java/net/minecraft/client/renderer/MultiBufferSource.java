// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Collects the frame's vertices by render type until {@link #endBatch} draws them. */
    public static class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        public VertexConsumer getBuffer(RenderType type) { return startedBuilders.computeIfAbsent(type, t -> new BufferBuilder()); }

        /** Draws every started batch into the frame. */
        public void endBatch() {
            startedBuilders.forEach((type, builder) -> standin.game.Frame.batch(type.name, builder));
            startedBuilders.clear();
        }
    }
}
