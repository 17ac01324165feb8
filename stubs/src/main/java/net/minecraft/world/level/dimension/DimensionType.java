// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType.
package net.minecraft.world.level.dimension;

/** The parts of a dimension type the game reads: sky light, ceiling, and the build range (minY, height). */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
}
