// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTabs.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = null;
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = null;
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = null;
}
