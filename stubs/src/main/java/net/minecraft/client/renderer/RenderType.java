// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType {
    public static RenderType entitySolid(ResourceLocation texture) { return null; }
    public static RenderType breezeWind(ResourceLocation texture, float u, float v) { return null; }
}
