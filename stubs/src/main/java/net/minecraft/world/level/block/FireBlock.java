// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.FireBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: every 30 to 39 ticks it looks up, and goes out where it is raining on it ({@link Level#isRainingAt}). */
public class FireBlock extends Block {
    public FireBlock(Properties properties) {
        super(properties);
    }
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (level instanceof ServerLevel server) server.scheduleTick(pos, this, 30 + level.random.nextInt(10));
    }
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.isRainingAt(pos)) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        else level.scheduleTick(pos, this, 30 + random.nextInt(10));
    }
}
