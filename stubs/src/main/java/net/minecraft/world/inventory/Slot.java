// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.Slot.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public void set(ItemStack stack) {}
    public ItemStack getItem() { return null; }
    public void onTake(Player player, ItemStack stack) {}
}
