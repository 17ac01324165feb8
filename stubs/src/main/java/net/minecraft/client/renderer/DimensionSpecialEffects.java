// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.DimensionSpecialEffects.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
    public float getCloudHeight() { return 0f; }
}
