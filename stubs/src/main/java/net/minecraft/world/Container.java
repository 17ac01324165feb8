// Stand-in for Minecraft 1.21.1's net.minecraft.world.Container.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. Abstract in 1.21.1; the defaults here are an empty container. */
public interface Container {
    default int getContainerSize() { return 0; }
    default ItemStack getItem(int slot) { return ItemStack.EMPTY; }
    default void setItem(int slot, ItemStack stack) {}
    default void setChanged() {}
    /** Takes up to {@code amount} items out of the slot. */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }
}
