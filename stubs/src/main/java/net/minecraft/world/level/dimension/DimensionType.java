// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType.
package net.minecraft.world.level.dimension;

public record DimensionType() {
    public boolean hasSkyLight() { return false; }
    public boolean hasCeiling() { return false; }
}
