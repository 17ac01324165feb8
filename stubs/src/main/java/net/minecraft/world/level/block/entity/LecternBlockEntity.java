// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.LecternBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.ItemStack;

public class LecternBlockEntity extends BlockEntity {
    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }
    public ItemStack getBook() { return null; }
    public void setBook(ItemStack stack) {}
}
