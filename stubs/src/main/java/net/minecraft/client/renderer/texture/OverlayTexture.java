// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.OverlayTexture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** u = 0, v = 10: no hurt tint, no white flash. */
    public static final int NO_OVERLAY = 655360;
}
