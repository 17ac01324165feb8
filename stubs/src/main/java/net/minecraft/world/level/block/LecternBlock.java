// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.LecternBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LecternBlock extends Block {
    public static final BooleanProperty HAS_BOOK = null;
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
}
