// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableDepthTest() {}
    public static void depthFunc(int func) {}
    public static void depthMask(boolean flag) {}
    public static void setShaderFogStart(float start) {}
    public static void setShaderFogEnd(float end) {}
    public static void setShaderFogColor(float r, float g, float b) {}
    public static float getShaderFogStart() { return 0f; }
    public static float getShaderFogEnd() { return 0f; }
    public static void bindTexture(int texture) {}
}
