/*
 * Holds the iron bell's identifier, the static slots for its block, item and block-entity type,
 * and factories that build the block and its item. Nothing in this class assigns the three slots,
 * so they stay null until set from outside. IronBellBlockEntity's constructor reads
 * BLOCK_ENTITY_TYPE, so that slot must be filled before any bell entity is built.
 */
package dev.weatherupdate.content;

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
 * Block/item definitions for the Iron Bell. The block's tick logic lives on the block entity
 * ({@link IronBellBlockEntity}).
 */
public final class IronBellRegistry {
    public static final ResourceLocation BLOCK_ID = ResourceLocation.fromNamespaceAndPath("weatherupdate", "iron_bell");

    public static Block BLOCK;
    public static Item ITEM;
    public static BlockEntityType<IronBellBlockEntity> BLOCK_ENTITY_TYPE;

    private IronBellRegistry() {}

    /** Block properties, mirroring the vanilla bell's hardness/sound. */
    public static BlockBehaviour.Properties blockProperties() {
        // The single strength value sets both hardness and blast resistance to 5.0. noOcclusion
        // keeps neighbouring faces rendered, and PushReaction.DESTROY breaks the bell when a
        // piston pushes it.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                .requiresCorrectToolForDrops()
                .strength(5.0F)
                .sound(SoundType.ANVIL)
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }

    public static IronBellBlock createBlock() {
        // Each call builds a new block instance, so the result should be kept in BLOCK rather than
        // recreated.
        return new IronBellBlock(blockProperties());
    }

    public static BlockItem createItem(Block block) {
        return new BlockItem(block, new Item.Properties());
    }
}
