// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A level's loaded chunks. {@link #getChunk} loads a missing one (and lets {@link #generate} fill it). */
public class ChunkSource {
    protected final Level level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return chunks.get(ChunkPos.asLong(chunkX, chunkZ)); }

    public boolean hasChunk(int chunkX, int chunkZ) { return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ)); }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = getChunkNow(chunkX, chunkZ);
        if (chunk == null) {
            chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
            chunks.put(chunk.getPos().toLong(), chunk);
            generate(chunk);
        }
        return chunk;
    }

    public void unload(int chunkX, int chunkZ) { chunks.remove(ChunkPos.asLong(chunkX, chunkZ)); }

    public Collection<LevelChunk> getLoadedChunks() { return chunks.values(); }

    /** Fills a freshly loaded chunk; a plain source leaves it empty (air). */
    protected void generate(LevelChunk chunk) {}
}
