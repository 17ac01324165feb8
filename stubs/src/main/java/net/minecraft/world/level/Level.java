// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A world: blocks in chunks (an unset position is air), block entities and their tickers, entities,
 * time, rain and thunder, redstone power, and a record of the sounds, particles and level events.
 */
public abstract class Level implements LevelHeightAccessor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Level");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    /** How many played sounds, shown particles and level events each record keeps. */
    private static final int RECORD_LIMIT = 4096;
    private static final PotionBrewing POTION_BREWING = new PotionBrewing();

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final BiomeSource biomeSource;
    private final Climate.Sampler biomeSampler = new Climate.Sampler();
    protected ChunkSource chunkSource = new ChunkSource(this);
    protected RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of());
    private final TickRateManager tickRateManager = new TickRateManager();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    private float oRainLevel, rainLevel, oThunderLevel, thunderLevel;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected final List<Player> players = new ArrayList<>();
    private final Map<BlockPos, Integer> redstonePower = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> blockEntityTickers = new LinkedHashMap<>();
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;

    /** A sound played at a place (except: the player it is not sent to, as the real game's first argument). */
    public record PlayedSound(Player except, SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {}
    /** Particles shown; count 0 means (xd, yd, zd) is one particle's motion, as in the real particle packet. */
    public record ShownParticles(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd, double speed, int count) {}
    /** A level event (a numbered effect such as a block breaking) at a position. */
    public record LevelEvent(Player except, int type, BlockPos pos, int data) {}
    public final Deque<PlayedSound> sounds = new ArrayDeque<>();
    public final Deque<ShownParticles> particles = new ArrayDeque<>();
    public final Deque<LevelEvent> levelEvents = new ArrayDeque<>();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, DimensionType dimensionType, BiomeSource biomeSource) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.biomeSource = biomeSource;
    }

    // --- Time, dimension, registries ---
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setGameTime(long time) { this.gameTime = time; }
    public void setDayTime(long time) { this.dayTime = time; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    /** The brewing rules (the same on both sides here: the stand-in has no feature flags). */
    public PotionBrewing potionBrewing() { return POTION_BREWING; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }
    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }

    // --- Chunks ---
    public ChunkSource getChunkSource() { return chunkSource; }
    public boolean hasChunk(int chunkX, int chunkZ) { return chunkSource.hasChunk(chunkX, chunkZ); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }
    /** The chunk at these chunk coordinates, loaded (and generated) if it is not yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return chunkSource.getChunk(chunkX, chunkZ); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The first free Y above the topmost block the heightmap counts; the bottom of the world in an unloaded column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunkSource.getChunkNow(x >> 4, z >> 4);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x, z) + 1;
    }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    // --- Blocks ---
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    /**
     * Sets a block. Flag 1 tells the neighbours, flag 2 sends the change to clients (both: Block.UPDATE_ALL).
     * A block entity is kept while the block stays the same, and made when an entity block is placed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null) return false;
        if (!isClientSide) old.onRemove(this, pos, state, false);
        BlockEntity entity = chunk.getBlockEntity(pos);
        if (entity != null && (!old.is(state.getBlock()) || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
            entity = null;
        }
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (entity == null && state.getBlock() instanceof EntityBlock block) {
            entity = block.newBlockEntity(pos, state);
            if (entity != null) setBlockEntity(entity);
        } else if (entity != null) {
            entity.setBlockState(state);
            updateTicker(entity);
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, old.getBlock());
            if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Breaks a block into air (with the break effect, level event 2001). No drops: there are no loot tables. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(null, 2001, pos, 0);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Where the game sends a block change (and its block entity's update packet) to the client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        LOGGER.debug("{} block update at {}: {} -> {}", dimension.location(), pos, oldState, newState);
        if (!isClientSide) standin.game.Connection.blockChanged(this, pos);
    }

    /** Tells the six neighbours of pos that the block there (formerly {@code block}) changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) neighborChanged(pos.relative(direction), block, pos);
    }

    /** Tells the four horizontal neighbours (the comparators reading pos) that its output signal changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            if (direction.getAxis() != Direction.Axis.Y) neighborChanged(pos.relative(direction), block, pos);
        }
    }

    private void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (isLoaded(pos)) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    // --- Block entities ---
    public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos); }

    /** Puts a block entity into the level at its position, replacing any there, and starts its ticker. */
    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos().immutable();
        BlockEntity old = getChunkAt(pos).getBlockEntity(pos);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
        getChunkAt(pos).setBlockEntity(pos, entity);
        updateTicker(entity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = getChunkAt(pos).removeBlockEntity(pos);
        blockEntityTickers.remove(pos);
        if (entity != null) entity.setRemoved();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos().immutable();
        BlockState state = entity.getBlockState();
        BlockEntityTicker ticker = state.getTicker(this, (BlockEntityType) entity.getType());
        if (ticker == null) blockEntityTickers.remove(pos);
        else blockEntityTickers.put(pos, () -> ticker.tick(this, pos, entity.getBlockState(), entity));
    }

    /** Runs every block entity's ticker once (a tick of the game loop). */
    public void tickBlockEntities() {
        for (Runnable ticker : List.copyOf(blockEntityTickers.values())) ticker.run();
    }

    // --- Redstone ---
    /** Sets extra redstone power that pos gives its six neighbours (0 for none), as the game wills, and tells them. */
    public void setRedstonePower(BlockPos pos, int power) {
        pos = pos.immutable();
        Integer old = power > 0 ? redstonePower.put(pos, power) : redstonePower.remove(pos);
        if ((old == null ? 0 : old) != power) updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }
    /** The signal the block at pos gives out toward {@code direction}'s opposite (its own, or the power set there). */
    public int getSignal(BlockPos pos, Direction direction) {
        return Math.max(getBlockState(pos).getSignal(this, pos, direction), redstonePower.getOrDefault(pos, 0));
    }
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) best = Math.max(best, getSignal(pos.relative(direction), direction));
        return best;
    }
    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    // --- Light, biomes, weather ---
    /** Open to the sky: no motion-blocking block stands at or above pos in its column. */
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }
    /** Sky light is 15 where the sky is seen (and the dimension has sky light), else 0; there are no light sources. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
    }
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeSource.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()), biomeSampler);
    }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }
    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos) || getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos).getY() > pos.getY()) return false;
        return getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }
    public void setRainLevel(float level) {
        float clamped = Math.max(0.0F, Math.min(1.0F, level));
        oRainLevel = clamped;
        rainLevel = clamped;
    }
    public void setThunderLevel(float level) {
        float clamped = Math.max(0.0F, Math.min(1.0F, level));
        oThunderLevel = clamped;
        thunderLevel = clamped;
    }
    public float getRainLevel(float partialTick) { return oRainLevel + (rainLevel - oRainLevel) * partialTick; }
    public float getThunderLevel(float partialTick) { return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * getRainLevel(partialTick); }

    // --- Entities ---
    /** Adds an entity (a player joins {@link #players()} too); false if it was removed or is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        if (entity instanceof Player player) players.add(player);
        LOGGER.debug("{} added {} at {}", dimension.location(), entity, entity.position());
        return true;
    }

    /** Takes an entity out of this level at once, without removing it from the game (it moves to another level). */
    protected void removeEntityImmediately(Entity entity) {
        entities.remove(entity.getUUID());
        players.remove(entity);
    }

    /** The entity with this UUID, if it is in the level and not removed. */
    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every entity in the level that is not removed, in the order added. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities.size());
        for (Entity entity : entities.values()) if (!entity.isRemoved()) all.add(entity);
        return all;
    }

    public List<? extends Player> players() { return players; }

    /** The entity with this network id, if it is in the level and not removed. */
    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    /** The entities other than {@code except} whose box meets {@code area} and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** Ticks every entity in a loaded chunk once (a tick of the game loop), then drops the removed ones. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && hasChunkAt(entity.blockPosition())) entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    /** World-space boxes of the motion-blocking blocks that reach into the area. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < area.maxX; x++) {
            for (int y = (int) Math.floor(area.minY); y < area.maxY; y++) {
                for (int z = (int) Math.floor(area.minZ); z < area.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (hasChunkAt(pos) && getBlockState(pos).blocksMotion()) shapes.add(Shapes.box(x, y, z, x + 1, y + 1, z + 1));
                }
            }
        }
        return shapes;
    }

    // --- Map data (a server level keeps it in the overworld, as the real game does) ---
    public MapItemSavedData getMapData(MapId id) { return maps.get(id); }
    public void setMapData(MapId id, MapItemSavedData data) { maps.put(id, data); }
    public MapId getFreeMapId() { return new MapId(nextMapId++); }

    // --- Sounds, particles, events: recorded and logged ---
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        remember(sounds, new PlayedSound(player, sound, source, x, y, z, volume, pitch));
        LOGGER.info("{} sound {} ({}) at {}, {}, {} volume {} pitch {}", dimension.location(), sound, source,
                String.format("%.1f", x), String.format("%.1f", y), String.format("%.1f", z), volume, pitch);
    }
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(null, pos, sound, source, volume, pitch);
    }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        showParticles(new ShownParticles(particle, x, y, z, xSpeed, ySpeed, zSpeed, 1.0, 0));
    }
    protected void showParticles(ShownParticles shown) {
        remember(particles, shown);
        LOGGER.debug("{} particles {}", dimension.location(), shown);
    }
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
        remember(levelEvents, new LevelEvent(player, type, pos, data));
        LOGGER.info("{} level event {} at {} ({})", dimension.location(), type, pos, data);
    }
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        LOGGER.debug("{} game event {} at {} by {}", dimension.location(), event, pos, context.sourceEntity());
    }

    private static <T> void remember(Deque<T> record, T item) {
        if (record.size() >= RECORD_LIMIT) record.removeFirst();
        record.addLast(item);
    }
}
