// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.renderer.RenderBuffers.
package net.minecraft;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;

/** The game's render buffers are of this class. */
public class class_4599 extends RenderBuffers {
    /** {@code bufferSource()}. */
    public MultiBufferSource.BufferSource method_23000() {
        return bufferSource();
    }
}
