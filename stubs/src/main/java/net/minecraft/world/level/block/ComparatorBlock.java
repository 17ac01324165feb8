// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.ComparatorBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A comparator in compare mode with nothing at its sides: it reads the analog signal of the block
 * behind it (at {@code pos.relative(FACING)}) and gives it out on the other side. {@code POWERED}
 * follows whether that signal is above 0; its change is the block update that tells the block in front.
 */
public class ComparatorBlock extends Block {
    private static final Logger LOGGER = LoggerFactory.getLogger("ComparatorBlock");
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ComparatorBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, POWERED); }
    private static int input(BlockState state, Level level, BlockPos pos) {
        BlockPos back = pos.relative(state.getValue(FACING));
        BlockState source = level.getBlockState(back);
        return source.hasAnalogOutputSignal() ? source.getAnalogOutputSignal(level, back) : 0;
    }
    @Override
    protected boolean isSignalSource(BlockState state) { return true; }
    @Override
    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return state.getValue(FACING) == direction ? input(state, level, pos) : 0;
    }
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        int signal = input(state, level, pos);
        LOGGER.info("Comparator at {} reads {}", pos, signal);
        boolean on = signal > 0;
        if (on != state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, on), UPDATE_ALL);
    }
}
