// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** One chunk's column heights of one type: the first free Y above the topmost block the type counts. */
public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    private final int[] data = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(data, chunk.getLevel().getMinBuildHeight());
    }

    public int getFirstAvailable(int x, int z) { return data[(x & 15) | (z & 15) << 4]; }

    /** Follows a block change at (x, y, z); returns whether the column height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = (x & 15) | (z & 15) << 4, top = data[i];
        if (type.isOpaque().test(state)) {
            if (y < top) return false;
            data[i] = y + 1;
            return true;
        }
        if (y != top - 1) return false;
        int min = chunk.getLevel().getMinBuildHeight(), h = y;
        while (h > min && !type.isOpaque().test(chunk.getBlockState(new BlockPos(x, h - 1, z)))) h--;
        data[i] = h;
        return true;
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(BlockState::blocksMotion),
        /** Leaves: the stand-in's one leaves block (the real game uses the leaves tag). */
        MOTION_BLOCKING_NO_LEAVES(s -> s.blocksMotion() && !s.is(Blocks.OAK_LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** Which block states this heightmap stands on. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
