// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.FogRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** Sets the fog the shaders read. */
public class FogRenderer {
    private static float fogRed;
    private static float fogGreen;
    private static float fogBlue;

    /**
     * Fog distances in blocks for a camera in air (the stand-in world has no fluids; the blindness and
     * darkness fogs are left out): thick fog near the camera in a foggy dimension, else the sky fogged from
     * the camera out and the terrain only over its last tenth (4 to 64 blocks).
     */
    public static void setupFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {
        float start, end;
        if (shouldCreateFog) {
            start = farPlaneDistance * 0.05F;
            end = Math.min(farPlaneDistance, 192.0F) * 0.5F;
        } else if (fogMode == FogRenderer.FogMode.FOG_SKY) {
            start = 0.0F;
            end = farPlaneDistance;
        } else {
            start = farPlaneDistance - Math.max(4.0F, Math.min(64.0F, farPlaneDistance / 10.0F));
            end = farPlaneDistance;
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    /**
     * The fog colour of a camera in air: a clear day's sky fog (0.75, 0.85, 1.0), dimmed toward night, and
     * greyed by half the rain level and again by half the thunder level.
     */
    public static void setupColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount) {
        float day = Math.max(0.0F, Math.min(1.0F, (float) Math.cos(level.getTimeOfDay(partialTick) * Math.PI * 2.0) * 2.0F + 0.5F));
        float dim = (day * 0.94F + 0.06F) * (1.0F - level.getRainLevel(partialTick) * 0.5F) * (1.0F - level.getThunderLevel(partialTick) * 0.5F);
        fogRed = 0.75F * dim;
        fogGreen = 0.85F * dim;
        fogBlue = 1.0F * dim;
    }

    /** Hands the fog colour to the shaders. */
    public static void levelFogColor() { RenderSystem.setShaderFogColor(fogRed, fogGreen, fogBlue); }

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN;
    }
}
