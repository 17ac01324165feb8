// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderBuffers.
package net.minecraft.client.renderer;

/**
 * Holds only the main buffer source, unlike the game's.
 */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
