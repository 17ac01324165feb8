// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTabs.
package net.minecraft;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

public class class_7706 extends CreativeModeTabs {
    /** {@code FUNCTIONAL_BLOCKS}. */
    public static final ResourceKey<CreativeModeTab> field_40197 = FUNCTIONAL_BLOCKS;
    /** {@code REDSTONE_BLOCKS}. */
    public static final ResourceKey<CreativeModeTab> field_40198 = REDSTONE_BLOCKS;
    /** {@code INGREDIENTS}. */
    public static final ResourceKey<CreativeModeTab> field_41062 = INGREDIENTS;
}
