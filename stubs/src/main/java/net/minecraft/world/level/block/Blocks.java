// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod and its self-test name, and those the flat world is made of, registered under their vanilla ids. */
public class Blocks {
    /**
     * Unlike vanilla, these blocks get only map colours and a few flags, with no hardness, sounds
     * or other vanilla properties.
     */
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).noOcclusion()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of().mapColor(MapColor.QUARTZ)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).randomTicks()));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable()));
    public static final Block CAULDRON = register("cauldron", new CauldronBlock(Properties.of().mapColor(MapColor.STONE).noOcclusion()));
    /**
     * Unlike vanilla, where the water cauldron is a layered cauldron with a fill level property,
     * here it is a plain block with no states, so a rain-filled cauldron has no level.
     */
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(Properties.of().mapColor(MapColor.STONE).noOcclusion()));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of()));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(Properties.of().mapColor(MapColor.METAL).noOcclusion()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new LightningRodBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).noOcclusion()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL).noOcclusion()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new CartographyTableBlock(Properties.of().mapColor(MapColor.WOOD)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
