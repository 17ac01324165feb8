// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkGenerator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** A world type: its biome layout, its terrain height and the blocks it puts into each new chunk. */
public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** Places the generated blocks of a freshly loaded chunk (with {@link LevelChunk#setBlockState}). */
    public abstract void fillChunk(LevelChunk chunk);

    public BiomeSource getBiomeSource() { return biomeSource; }
}
