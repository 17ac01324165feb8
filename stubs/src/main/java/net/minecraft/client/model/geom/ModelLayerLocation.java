// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelLayerLocation.
package net.minecraft.client.model.geom;

public final class ModelLayerLocation {
}
