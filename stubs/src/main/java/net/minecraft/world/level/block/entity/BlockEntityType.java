// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntityType.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<LecternBlockEntity> LECTERN = null;
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND = null;

    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        public static <T extends BlockEntity> BlockEntityType.Builder<T> of(BlockEntityType.BlockEntitySupplier<? extends T> factory, Block... blocks) { return null; }
        public BlockEntityType<T> build(Object dataFixerType) { return null; }
    }
}
