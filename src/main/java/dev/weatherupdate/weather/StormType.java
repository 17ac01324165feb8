package dev.weatherupdate.weather;

/**
 * The kinds of storm cell the simulation can produce. Each type fixes the
 * <em>ranges</em> a spawned cell is drawn from (diameter, speed, lifetime),
 * its precipitation and how often it is picked.
 */
public enum StormType {
    /** Small, short-lived rain cells. */
    SHOWER(450, 1100, 0.55, 1800, 4800, Precipitation.RAIN, 0.567),

    /** Large, slow, rain-bearing convection; the only type that can rotate. */
    THUNDERSTORM(1400, 3200, 0.4, 4800, 12000, Precipitation.RAIN, 0.263),

    /** One segment of a squall line: fast, spawned several at a time in a row. */
    SQUALL_SEGMENT(1400, 2400, 0.7, 3000, 7200, Precipitation.RAIN, 0.11),

    /**
     * A very large, slow, long-lived system. Its spawn weight is zero, so
     * weighted picking never chooses it; cyclones spawn on their own roll
     * ({@link Tuning#cycloneRate Tuning.cycloneRate}).
     */
    CYCLONE(3200, 6400, 0.12, 30000, 90000, Precipitation.RAIN, 0.0),

    /** Dust, not water: no precipitation. Biome-gated. */
    SANDSTORM(900, 2000, 0.7, 2400, 6000, Precipitation.NONE, 0.03),

    /** Slow, large, long-lived. Biome-gated. */
    BLIZZARD(1800, 4000, 0.35, 12000, 30000, Precipitation.RAIN, 0.03);

    public enum Precipitation { RAIN, NONE }

    public static final double SPACE_COMPRESSION = 12.0;

    private final int minDiameter;
    private final int maxDiameter;
    private final double speedBlocksPerTick;
    private final int minLifetimeTicks;
    private final int maxLifetimeTicks;
    private final Precipitation precipitation;
    private final double weight;

    /**
     * Argument order is min and max diameter, speed in blocks per tick, min and max lifetime in
     * ticks, precipitation, then spawn weight.
     */
    StormType(int minDiameter, int maxDiameter, double speedBlocksPerTick, int minLifetimeTicks, int maxLifetimeTicks, Precipitation precipitation, double weight) {
        this.minDiameter = minDiameter;
        this.maxDiameter = maxDiameter;
        this.speedBlocksPerTick = speedBlocksPerTick;
        this.minLifetimeTicks = minLifetimeTicks;
        this.maxLifetimeTicks = maxLifetimeTicks;
        this.precipitation = precipitation;
        this.weight = weight;
    }

    public int minDiameter() {
        return minDiameter;
    }

    public int maxDiameter() {
        return maxDiameter;
    }

    public double speedBlocksPerTick() {
        return speedBlocksPerTick;
    }

    public int minLifetimeTicks() {
        return minLifetimeTicks;
    }

    public int maxLifetimeTicks() {
        return maxLifetimeTicks;
    }

    public Precipitation precipitation() {
        return precipitation;
    }

    /** Spawn weight; all weights together should sum roughly to 1. */
    public double weight() {
        // The current weights sum to 1.0, with CYCLONE at 0. StormSim picks types in declaration
        // order, and its mean radius and lifetime assume a sum of 1.
        return weight;
    }

    /** Whether this type produces precipitation. */
    public boolean precipitates() {
        return precipitation != Precipitation.NONE;
    }

    /** Whether cells of this type may become rotating supercells. Only thunderstorms can. */
    public boolean canRotate() {
        // Only cells of this type get a supercell roll when built.
        return this == THUNDERSTORM;
    }

    /** True if this type only forms over a biome it explicitly allows. */
    public boolean isBiomeGated() {
        // CYCLONE is listed here, but weighted picking never reaches it. Cyclone spawns consult
        // the biome oracle directly.
        return this == CYCLONE || this == SANDSTORM || this == BLIZZARD;
    }
}
