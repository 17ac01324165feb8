// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayers.
package net.minecraft.client.model.geom;

public class ModelLayers {
    public static final ModelLayerLocation BELL = null;
    public static final ModelLayerLocation BREEZE_WIND = null;
}
