// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;

public class ServerLevel extends Level implements WorldGenLevel {
    public List<ServerPlayer> players() { return null; }
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) { return 0; }
    public Entity getEntity(UUID uuid) { return null; }
    public ServerChunkCache getChunkSource() { return null; }
    public long getSeed() { return 0; }
    public MinecraftServer getServer() { return null; }
    public BlockPos getSharedSpawnPos() { return null; }
    public Iterable<Entity> getAllEntities() { return null; }
}
