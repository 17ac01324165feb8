// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.LightningRodBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LightningRodBlock extends Block {
    public LightningRodBlock(Properties properties) {
        super(properties);
    }
    /** Called by a lightning bolt that strikes the rod. The stand-in rod gives no redstone pulse. */
    public void onLightningStrike(BlockState state, Level level, BlockPos pos) {}
}
