// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL33;

/** The game's GL calls, passed to the device (the {@link GL33} stand-in). */
public class GlStateManager {
    public static int _getActiveTexture() { return GL33.glGetInteger(GL33.GL_ACTIVE_TEXTURE); }
    public static void _activeTexture(int texture) { GL33.glActiveTexture(texture); }
    public static void _bindTexture(int texture) { GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture); }
    public static int _genTexture() { return GL33.glGenTextures(); }
    public static void _deleteTexture(int texture) { GL33.glDeleteTextures(texture); }
}
