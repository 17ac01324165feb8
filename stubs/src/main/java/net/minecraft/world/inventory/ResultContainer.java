// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ResultContainer.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A single result slot: as in vanilla, every index reaches the same stack. */
public class ResultContainer implements Container {
    private ItemStack result = ItemStack.EMPTY;

    @Override
    public int getContainerSize() { return 1; }
    @Override
    public ItemStack getItem(int slot) { return result; }
    @Override
    public void setItem(int slot, ItemStack stack) { result = stack; }
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = result;
        result = ItemStack.EMPTY;
        return taken;
    }
}
