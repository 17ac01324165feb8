// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.CartographyTableMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class CartographyTableMenu extends AbstractContainerMenu {
    private ContainerLevelAccess access;
    private ResultContainer resultContainer;
    private void setupResultSlot(ItemStack map, ItemStack ingredient, ItemStack result) {}
}
