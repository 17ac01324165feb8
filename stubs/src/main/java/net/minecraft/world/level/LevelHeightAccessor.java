// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelHeightAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    int getMinBuildHeight();
    /**
     * Abstract in this stub; Minecraft computes it as getMinBuildHeight() plus getHeight().
     */
    int getMaxBuildHeight();
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
}
