// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static int _getActiveTexture() { return 0; }
    public static void _activeTexture(int texture) {}
    public static void _bindTexture(int texture) {}
}
