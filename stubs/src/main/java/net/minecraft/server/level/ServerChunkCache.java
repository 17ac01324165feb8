// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    public ChunkGenerator getGenerator() { return null; }
    public RandomState randomState() { return null; }
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return null; }
}
