// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column of the world: its blocks in sections (unset ones are air), block entities and heightmaps. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final int minY;
    /** 16x16x16 sections from the bottom of the world up; a section with no block yet is null. */
    private final BlockState[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.minY = level.getMinBuildHeight();
        this.sections = new BlockState[(level.getMaxBuildHeight() - minY + 15) >> 4][];
        for (Heightmap.Types type : Heightmap.Types.values()) heightmaps.put(type, new Heightmap(this, type));
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }

    private static int index(BlockPos pos) { return (pos.getY() & 15) << 8 | (pos.getZ() & 15) << 4 | pos.getX() & 15; }

    public BlockState getBlockState(BlockPos pos) {
        int section = (pos.getY() - minY) >> 4;
        BlockState state = section >= 0 && section < sections.length && sections[section] != null ? sections[section][index(pos)] : null;
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Whether the 16-high section holding this Y has had a block set. */
    public boolean hasSectionAt(int y) {
        int section = (y - minY) >> 4;
        return section >= 0 && section < sections.length && sections[section] != null;
    }

    /** Stores a block (inside the build height) and updates the heightmaps; returns the previous state, or null if nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int section = (pos.getY() - minY) >> 4;
        if (sections[section] == null) {
            if (state.isAir()) return null;
            sections[section] = new BlockState[4096];
        }
        BlockState old = sections[section][index(pos)];
        if (old == null) old = Blocks.AIR.defaultBlockState();
        if (old == state) return null;
        sections[section][index(pos)] = state;
        for (Heightmap map : heightmaps.values()) map.update(pos.getX(), pos.getY(), pos.getZ(), state);
        return old;
    }

    /** Each block that is not air, with its position: what the chunk packet carries to a client. */
    public void forEachBlock(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        for (int section = 0; section < sections.length; section++) {
            if (sections[section] == null) continue;
            for (int i = 0; i < 4096; i++) {
                BlockState state = sections[section][i];
                if (state != null && !state.isAir())
                    action.accept(new BlockPos(pos.getMinBlockX() + (i & 15), minY + (section << 4) + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15)), state);
            }
        }
    }

    /** The Y of the topmost block this heightmap type counts in the column (min build height - 1 if none). */
    public int getHeight(Heightmap.Types type, int x, int z) { return heightmaps.get(type).getFirstAvailable(x, z) - 1; }

    public Set<BlockPos> getBlockEntitiesPos() { return new LinkedHashSet<>(blockEntities.keySet()); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockPos pos, BlockEntity entity) { blockEntities.put(pos.immutable(), entity); }
    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }
}
