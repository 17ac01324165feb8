// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    public InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public Inventory getInventory() { return null; }
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return null; }
    public boolean isCreative() { return false; }
    public Abilities getAbilities() { return null; }
    public void closeContainer() {}
}
