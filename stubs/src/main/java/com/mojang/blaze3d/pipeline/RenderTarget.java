// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import org.lwjgl.opengl.GL33;

/** A frame buffer: a colour texture and, when it uses depth, a depth texture. */
public abstract class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;

    public RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    /** (Re)creates the textures at this size, the colour cleared to transparent black. */
    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        colorTextureId = texture(width, height);
        if (useDepth) depthBufferId = texture(width, height);
    }

    private static int texture(int width, int height) {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, width, height, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, null);
        GlStateManager._bindTexture(0);
        return id;
    }

    public void destroyBuffers() {
        if (colorTextureId > -1) GlStateManager._deleteTexture(colorTextureId);
        if (depthBufferId > -1) GlStateManager._deleteTexture(depthBufferId);
        colorTextureId = depthBufferId = -1;
    }

    public int getDepthTextureId() { return depthBufferId; }
    public int getColorTextureId() { return colorTextureId; }
}
