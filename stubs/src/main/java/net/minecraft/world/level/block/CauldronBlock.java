// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.CauldronBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** An empty cauldron: rain falling into it fills it, with vanilla's 5% chance per precipitation tick. */
public class CauldronBlock extends Block {
    public CauldronBlock(Properties properties) {
        super(properties);
    }
    @Override
    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, Biome.Precipitation precipitation) {
        if (precipitation == Biome.Precipitation.RAIN && level.random.nextFloat() < 0.05F) {
            level.setBlockAndUpdate(pos, Blocks.WATER_CAULDRON.defaultBlockState());
        }
    }
}
