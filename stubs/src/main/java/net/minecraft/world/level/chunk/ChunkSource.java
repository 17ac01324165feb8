// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
}
