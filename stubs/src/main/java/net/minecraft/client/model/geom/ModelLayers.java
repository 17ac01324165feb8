// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only two of the game's many layers.
 */
public class ModelLayers {
    public static final ModelLayerLocation BELL = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("bell"), "main");
    public static final ModelLayerLocation BREEZE_WIND = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("breeze_wind"), "main");
}
