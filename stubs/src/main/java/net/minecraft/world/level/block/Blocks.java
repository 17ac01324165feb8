// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block GRASS_BLOCK = null;
    public static final Block DIRT = null;
    public static final Block SAND = null;
    public static final Block LECTERN = null;
    public static final Block STONE = null;
    public static final Block AIR = null;
    public static final Block COMPARATOR = null;
    public static final Block WATER_CAULDRON = null;
}
