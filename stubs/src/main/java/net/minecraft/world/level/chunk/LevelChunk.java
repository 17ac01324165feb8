// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    public Set<BlockPos> getBlockEntitiesPos() { return null; }
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }
}
