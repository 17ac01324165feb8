// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.decoration.ItemFrame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(Level level, BlockPos pos, Direction facing) {
    }
    public ItemStack getItem() { return null; }
    public void setItem(ItemStack stack, boolean updateNeighbours) {}
}
