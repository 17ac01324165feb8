package dev.weatherupdate.server;

import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * {@code level} as the engine's view of Minecraft.
 *
 * <h2>Biome answers</h2>
 * Answers are memoised per 16x16 block patch in a small direct-mapped
 * table, and {@code getNoiseBiome} is only called on a miss.
 *
 * <h2>Ocean fetch</h2>
 * A cyclone is only allowed over an ocean biome that also has ocean at
 * four points on a ring {@link #FETCH_RADIUS} blocks around it.
 *
 * <h2>Flatness</h2>
 * We sample the generator's base height at eight points on a ring around
 * the cell — a cheap heightmap estimate, no chunk generation — and map
 * the vertical spread to a flatness in {@code [0.12, 1]}. Relief of at
 * most 25 blocks reads as fully flat; 120 blocks or more drops to the
 * floor; in between it falls linearly.
 */
public final class LevelBiomeOracle implements StormSim.BiomeOracle {
    /** One memo slot covers a 16x16 block patch. */
    private static final int GRANULARITY = 16;

    /** Number of memo slots. */
    private static final int SLOTS = 256;

    private static final int SAMPLE_Y = 62;
    private static final int FETCH_SAMPLES = 4;
    /** Radius of the ring of ocean samples around the cell. */
    private static final double FETCH_RADIUS = 2_400.0;

    private final ServerLevel level;

    /** Slot key: (gx << 32) ^ gz, the packed patch coordinate. */
    private final long[] cacheKey = new long[SLOTS];
    /** OCEAN, DESERT and SNOWY flags for one patch. */
    private final byte[] cacheValue = new byte[SLOTS];

    /** 8 heading samples around the ring for the flatness estimate. */
    private static final int RELIEF_SAMPLES = 8;
    /** Heading-sample radius for the relief estimate. */
    private static final double RELIEF_RADIUS = 320.0;
    /** Relief (blocks) at or below which terrain reads fully flat. */
    private static final int FLAT_RELIEF = 25;
    /** Relief (blocks) at or above which terrain reads as mountains. */
    private static final int ROUGH_RELIEF = 120;
    /** Flatness floor on rough ground. */
    private static final double MOUNTAIN_FLOOR = 0.12;

    private static final byte OCEAN = 1;
    /** Hot and precipitation-free. */
    private static final byte DESERT = 2;

    public LevelBiomeOracle(ServerLevel level) {
        this.level = level;
        Arrays.fill(this.cacheKey, Long.MIN_VALUE);
    }

    @Override
    public boolean allows(StormType type, int blockX, int blockZ) {
        return switch (type) {
            case CYCLONE -> hasOceanFetch(blockX, blockZ);
            // Parched biomes only: hot and without precipitation.
            case SANDSTORM -> (flags(blockX, blockZ) & DESERT) != 0;
            // Cold biomes only.
            case BLIZZARD -> (flags(blockX, blockZ) & SNOWY) != 0;
            default -> true;
        };
    }

    /** Cold biome. */
    private static final byte SNOWY = 4;

    @Override
    public boolean isOcean(int blockX, int blockZ) {
        return (flags(blockX, blockZ) & OCEAN) != 0;
    }

    @Override
    public double flatness(int blockX, int blockZ) {
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int i = 0; i < RELIEF_SAMPLES; i++) {
            double angle = i * 2.0 * Math.PI / RELIEF_SAMPLES;
            int h = baseHeight(blockX + (int) (Math.cos(angle) * RELIEF_RADIUS),
                blockZ + (int) (Math.sin(angle) * RELIEF_RADIUS));
            if (h < lowest) lowest = h;
            if (h > highest) highest = h;
        }
        int relief = highest - lowest;
        if (relief <= FLAT_RELIEF) return 1.0;
        if (relief >= ROUGH_RELIEF) return MOUNTAIN_FLOOR;
        double t = (relief - FLAT_RELIEF) / (double) (ROUGH_RELIEF - FLAT_RELIEF);
        return 1.0 - (1.0 - MOUNTAIN_FLOOR) * t;
    }

    /**
     * Heightmap estimate at a column from base terrain parameters — no chunk
     * generation.
     */
    private int baseHeight(int blockX, int blockZ) {
        return this.level.getChunkSource().getGenerator().getBaseHeight(
            blockX, blockZ, Heightmap.Types.WORLD_SURFACE_WG,
            this.level, this.level.getChunkSource().randomState());
    }

    private boolean hasOceanFetch(int blockX, int blockZ) {
        if (!isOcean(blockX, blockZ)) {
            return false;
        }
        for (int i = 0; i < FETCH_SAMPLES; i++) {
            double angle = i * 2.0 * Math.PI / FETCH_SAMPLES;
            int x = blockX + (int) (Math.cos(angle) * FETCH_RADIUS);
            int z = blockZ + (int) (Math.sin(angle) * FETCH_RADIUS);
            if (!isOcean(x, z)) {
                return false;
            }
        }
        return true;
    }

    private byte flags(int blockX, int blockZ) {
        int gx = Math.floorDiv(blockX, GRANULARITY);
        int gz = Math.floorDiv(blockZ, GRANULARITY);
        long key = ((long) gx << 32) ^ (gz & 0xFFFF_FFFFL);
        // Dirty spread of the pair into the slot — good enough; clashes
        // just re-fetch.
        int slot = Math.floorMod(gx * 31 + gz * 131, SLOTS);
        if (this.cacheKey[slot] == key) {
            return this.cacheValue[slot];
        }
        byte value = lookUp(gx * GRANULARITY, gz * GRANULARITY);
        this.cacheKey[slot] = key;
        this.cacheValue[slot] = value;
        return value;
    }

    private byte lookUp(int blockX, int blockZ) {
        Holder<Biome> holder = this.level.getChunkSource().getGenerator()
            .getBiomeSource()
            .getNoiseBiome(
                QuartPos.fromBlock(blockX),
                QuartPos.fromBlock(SAMPLE_Y),
                QuartPos.fromBlock(blockZ),
                this.level.getChunkSource().randomState().sampler()
            );
        Biome biome = holder.value();
        byte value = 0;
        if (holder.is(BiomeTags.IS_OCEAN)) {
            value |= OCEAN;
        }
        // Parched biome: hot and without precipitation.
        if (!biome.hasPrecipitation() && biome.getBaseTemperature() >= 1.0F) {
            value |= DESERT;
        }
        // Cold biome: base temperature below 0.15.
        if (biome.getBaseTemperature() < 0.15F) {
            value |= SNOWY;
        }
        return value;
    }
}
