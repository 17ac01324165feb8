// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * A level on the server. Its {@link #tick} is one game tick: time, the chunks around the players
 * (loaded within the view distance, with their weather and random ticks), the scheduled block ticks,
 * then the entities and block-entity tickers.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private BlockPos sharedSpawnPos = new BlockPos(0, 0, 0);
    /** Scheduled block ticks: where, for which block, at which game time. */
    private final List<BlockTick> blockTicks = new ArrayList<>();

    private record BlockTick(BlockPos pos, Block block, long due) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, long seed) {
        super(false, dimension, dimensionType, generator.getBiomeSource());
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    public MinecraftServer getServer() { return server; }
    public long getSeed() { return seed; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public void setDefaultSpawnPos(BlockPos pos) { this.sharedSpawnPos = pos.immutable(); }
    @Override public ServerChunkCache getChunkSource() { return (ServerChunkCache) chunkSource; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public TickRateManager tickRateManager() { return server.tickRateManager(); }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) (List<?>) players; }

    private Level mapStore() {
        ServerLevel overworld = server.overworld();
        return overworld == null ? this : overworld;
    }
    @Override public MapItemSavedData getMapData(MapId id) { return mapStore() == this ? super.getMapData(id) : mapStore().getMapData(id); }
    @Override public void setMapData(MapId id, MapItemSavedData data) {
        if (mapStore() == this) super.setMapData(id, data);
        else mapStore().setMapData(id, data);
    }
    @Override public MapId getFreeMapId() { return mapStore() == this ? super.getFreeMapId() : mapStore().getFreeMapId(); }

    /** A player entering this level. */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    /** The player leaves this level (for another level, or the game). */
    public void removePlayerImmediately(ServerPlayer player) { removeEntityImmediately(player); }

    /** Particles for the players within 32 blocks (recorded and logged); returns how many players that is. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        showParticles(new ShownParticles(type, x, y, z, xDist, yDist, zDist, speed, count));
        int sent = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        return sent;
    }

    /** The block at {@code pos} gets its {@code tick} in {@code delay} game ticks, if it is still that block then. */
    public void scheduleTick(BlockPos pos, Block block, int delay) { blockTicks.add(new BlockTick(pos.immutable(), block, gameTime + delay)); }

    private void runBlockTicks() {
        List<BlockTick> due = blockTicks.stream().filter(t -> t.due() <= gameTime).toList();
        blockTicks.removeAll(due);
        for (BlockTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
    }

    public void tick() {
        boolean runs = tickRateManager().runsNormally();
        if (runs) {
            gameTime++;
            if (!"false".equals(server.getGameRules().get("doDaylightCycle"))) dayTime++;
        }
        Set<LevelChunk> near = loadChunksAroundPlayers();
        if (runs) {
            int randomTickSpeed = Integer.parseInt(server.getGameRules().getOrDefault("randomTickSpeed", "3"));
            for (LevelChunk chunk : near) tickChunk(chunk, randomTickSpeed);
            runBlockTicks();
            tickEntities();
            tickBlockEntities();
        }
    }

    /** The chunks within the view distance of a player, loaded if they are not yet. */
    private Set<LevelChunk> loadChunksAroundPlayers() {
        int radius = server.getPlayerList().getViewDistance();
        Set<LevelChunk> near = new LinkedHashSet<>();
        for (ServerPlayer player : players()) {
            int cx = player.getBlockX() >> 4, cz = player.getBlockZ() >> 4;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) near.add(getChunk(cx + dx, cz + dz));
            }
        }
        return near;
    }

    /**
     * Weather and random ticks in a chunk near a player: one time in 16, a random column's top block takes
     * the precipitation of its biome if it is raining on the space above it ({@link #isRainingAt}); then
     * {@code randomTickSpeed} random blocks of each section that holds blocks get their random tick.
     */
    private void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        if (random.nextInt(16) == 0) {
            BlockPos top = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x0 + random.nextInt(16), 0, z0 + random.nextInt(16)));
            if (isRainingAt(top)) {
                BlockState state = getBlockState(top.below());
                state.getBlock().handlePrecipitation(state, this, top.below(), getBiome(top).value().getPrecipitationAt(top));
            }
        }
        for (int y = getMinBuildHeight(); y < getMaxBuildHeight(); y += 16) {
            if (!chunk.hasSectionAt(y)) continue;
            for (int i = 0; i < randomTickSpeed; i++) {
                BlockPos pos = new BlockPos(x0 + random.nextInt(16), y + random.nextInt(16), z0 + random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
            }
        }
    }
}
