// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
    public int x;
    public int z;
}
