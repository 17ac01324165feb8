// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.FogRenderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class FogRenderer {
    public static void setupFog(Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {}
    public static void levelFogColor() {}

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN;
    }
}
