// Stand-in for Minecraft 1.21.1's net.minecraft.world.Container.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    default int getContainerSize() { return 0; }
    default ItemStack getItem(int slot) { return null; }
    default void setItem(int slot, ItemStack stack) {}
    default void setChanged() {}
}
