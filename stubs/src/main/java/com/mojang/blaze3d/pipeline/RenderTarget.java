// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int getDepthTextureId() { return 0; }
    public int getColorTextureId() { return 0; }
}
