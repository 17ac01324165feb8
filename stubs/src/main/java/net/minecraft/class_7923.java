// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries.
package net.minecraft;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds only five of the game's built-in registries, each the same object as its Mojang-named
 * field.
 */
public class class_7923 extends BuiltInRegistries {
    /** {@code BLOCK}. */
    public static final class_2378<Block> field_41175 = (class_2378<Block>) BLOCK;
    /** {@code ITEM}. */
    public static final class_2378<Item> field_41178 = (class_2378<Item>) ITEM;
    /** {@code BLOCK_ENTITY_TYPE}. */
    public static final class_2378<BlockEntityType<?>> field_41181 = (class_2378<BlockEntityType<?>>) BLOCK_ENTITY_TYPE;
    /** {@code ENTITY_TYPE}. */
    public static final class_2378<EntityType<?>> field_41177 = (class_2378<EntityType<?>>) ENTITY_TYPE;
    /** {@code MOB_EFFECT}. */
    public static final class_2378<MobEffect> field_41174 = (class_2378<MobEffect>) MOB_EFFECT;
}
