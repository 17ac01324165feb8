package dev.weatherupdate.weather;

/**
 * Per-type tower tables for storm rendering: how many stacked decks a type's
 * tower has, and how far each altitude rank flares out.
 */
public final class StormTower {
    private StormTower() {
    }

    /** How many stacked decks a type's tower has. */
    public static int decks(StormType type) {
        // A switch expression over an enum must be exhaustive, so a new StormType fails to compile
        // until it gets a deck count here.
        return switch (type) {
            case THUNDERSTORM, CYCLONE -> 4;
            case SQUALL_SEGMENT, BLIZZARD -> 3;
            case SHOWER -> 2;
            case SANDSTORM -> 1;
        };
    }

    /** Per-rank width factors, indexed by altitude rank from the bottom. */
    private static final double[] RANK_FLARE = {0.78, 1.0, 1.28, 1.55};

    /** The width factor for an altitude rank, clamped to the table. */
    public static double flare(int altitudeRank) {
        // Out-of-range ranks clamp: -1 gives 0.78 and rank 6 gives 1.55.
        return RANK_FLARE[Math.max(0, Math.min(RANK_FLARE.length - 1, altitudeRank))];
    }

    /** The number of altitude ranks in the flare table. */
    public static int maxRanks() {
        return RANK_FLARE.length;
    }
}
