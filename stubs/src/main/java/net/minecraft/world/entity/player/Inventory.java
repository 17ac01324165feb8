// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public int selected;
    public boolean add(ItemStack stack) { return false; }
}
