// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BrewingStandBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.Container;

public class BrewingStandBlockEntity extends BlockEntity implements Container {
    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state);
    }
}
