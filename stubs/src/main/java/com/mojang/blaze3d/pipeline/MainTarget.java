// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.MainTarget.
package com.mojang.blaze3d.pipeline;

/** The window's frame buffer, which a frame is drawn into. */
public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
