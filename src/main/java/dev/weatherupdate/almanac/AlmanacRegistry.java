/*
 * Supplies the almanac table's resource id and factories for its block and block item. The block's
 * properties live in one method that createBlock passes straight to the table's constructor.
 */
package dev.weatherupdate.almanac;

import dev.weatherupdate.WeatherUpdate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registry holders for the almanac's block, item, and block entity type.
 */
public final class AlmanacRegistry {

    public static final ResourceLocation BLOCK_ID =
            ResourceLocation.fromNamespaceAndPath(WeatherUpdate.MOD_ID, "almanac_table");

    /**
     * These three start null and nothing in this class assigns them, so they must be set before
     * they are read.
     */
    public static Block BLOCK;
    public static Item ITEM;
    public static BlockEntityType<AlmanacTableBlockEntity> BLOCK_ENTITY_TYPE;

    private AlmanacRegistry() {}

    /** Properties for the table. */
    public static BlockBehaviour.Properties blockProperties() {
        // strength sets hardness and blast resistance both to 2.5. ignitedByLava lets nearby lava
        // set it alight, and NORMAL lets pistons push it.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PODZOL)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.5F)
                .sound(SoundType.WOOD)
                .ignitedByLava()
                .pushReaction(PushReaction.NORMAL);
    }

    public static AlmanacTableBlock createBlock() {
        return new AlmanacTableBlock(blockProperties());
    }

    /**
     * The item gets default properties, so it stacks and behaves like a plain block item.
     */
    public static BlockItem createItem(Block block) {
        return new BlockItem(block, new Item.Properties());
    }
}
