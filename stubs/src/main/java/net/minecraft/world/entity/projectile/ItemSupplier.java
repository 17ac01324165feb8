// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ItemSupplier.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
