// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LightTexture.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Block light 15 and sky light 15, packed. */
    public static final int FULL_BRIGHT = 15728880;
}
