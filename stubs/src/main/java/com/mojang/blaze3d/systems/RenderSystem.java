// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL33;

/** The render state shaders read: fog and the textures bound to the shader's samplers. */
public class RenderSystem {
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static final int[] shaderTextures = new int[12];

    public static void enableDepthTest() { GL33.glEnable(GL33.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL33.glDisable(GL33.GL_DEPTH_TEST); }
    public static void depthFunc(int func) { GL33.glDepthFunc(func); }
    public static void depthMask(boolean flag) { GL33.glDepthMask(flag); }
    public static void setShaderFogStart(float start) { shaderFogStart = start; }
    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
    public static void setShaderFogColor(float r, float g, float b) { setShaderFogColor(r, g, b, 1.0F); }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        shaderFogColor[0] = r;
        shaderFogColor[1] = g;
        shaderFogColor[2] = b;
        shaderFogColor[3] = a;
    }

    public static float getShaderFogStart() { return shaderFogStart; }
    public static float getShaderFogEnd() { return shaderFogEnd; }
    public static float[] getShaderFogColor() { return shaderFogColor; }
    public static void bindTexture(int texture) { GlStateManager._bindTexture(texture); }

    /** Binds the texture the texture manager holds under {@code location} to sampler {@code unit}. */
    public static void setShaderTexture(int unit, ResourceLocation location) {
        // Unlike the game, this stub has no render-thread deferral and no range check, so a unit
        // outside 0..11 throws here, where the game ignores it.
        shaderTextures[unit] = Minecraft.getInstance().getTextureManager().getTexture(location).getId();
    }

    public static void setShaderTexture(int unit, int texture) { shaderTextures[unit] = texture; }
    /**
     * An out-of-range unit throws here, whereas the game returns 0.
     */
    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }
}
