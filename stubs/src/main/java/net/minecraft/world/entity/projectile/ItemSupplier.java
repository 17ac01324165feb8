// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ItemSupplier.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

/** An entity drawn as an item (ThrownItemRenderer). */
public interface ItemSupplier {
    ItemStack getItem();
}
