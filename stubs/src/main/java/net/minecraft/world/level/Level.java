// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelHeightAccessor {
    public boolean isClientSide;
    public RandomSource random;
    public long getGameTime() { return 0; }
    public long getDayTime() { return 0; }
    public ResourceKey<Level> dimension() { return null; }
    public DimensionType dimensionType() { return null; }
    public TickRateManager tickRateManager() { return null; }
    public RegistryAccess registryAccess() { return null; }
    public List<? extends Player> players() { return null; }
    public boolean isLoaded(BlockPos pos) { return false; }
    public boolean hasChunkAt(BlockPos pos) { return false; }
    public boolean hasChunk(int chunkX, int chunkZ) { return false; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return false; }
    public int getMaxBuildHeight() { return 0; }
    public int getMinBuildHeight() { return 0; }
    public int getHeight(Heightmap.Types type, int x, int z) { return 0; }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return null; }
    public BlockState getBlockState(BlockPos pos) { return null; }
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return false; }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return false; }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}
    public void updateNeighborsAt(BlockPos pos, Block block) {}
    public boolean canSeeSky(BlockPos pos) { return false; }
    public int getBrightness(LightLayer layer, BlockPos pos) { return 0; }
    public Holder<Biome> getBiome(BlockPos pos) { return null; }
    public boolean isRainingAt(BlockPos pos) { return false; }
    public void setRainLevel(float level) {}
    public void setThunderLevel(float level) {}
    public float getRainLevel(float partialTick) { return 0f; }
    public float getThunderLevel(float partialTick) { return 0f; }
    public boolean addFreshEntity(Entity entity) { return false; }
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) { return null; }
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB area) { return null; }
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {}
    public ChunkSource getChunkSource() { return null; }
}
