package dev.weatherupdate.weather;

/**
 * The simulation's random stream (SplitMix64). Its whole state is one long, so it travels in a
 * sync payload and a fork restored from {@link #state()} continues exactly where it was taken.
 */
final class WeatherRandom {
    private static final long GOLDEN_GAMMA = 0x9E3779B97F4A7C15L;

    private long state;

    WeatherRandom(long seed) {
        this.state = seed;
    }

    /** A generator that continues from a saved {@link #state()}. */
    static WeatherRandom restoredFrom(long state) {
        return new WeatherRandom(state);
    }

    /** The exact position in the stream. Reading it draws nothing. */
    long state() {
        return state;
    }

    /** Uniform in 0 (inclusive) to 1 (exclusive). */
    double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    /** Uniform in 0 (inclusive) to bound (exclusive). */
    int nextInt(int bound) {
        return Math.floorMod(nextLong(), bound);
    }

    private long nextLong() {
        long z = state += GOLDEN_GAMMA;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
