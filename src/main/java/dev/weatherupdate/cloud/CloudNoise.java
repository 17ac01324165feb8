package dev.weatherupdate.cloud;

/**
 * The shared noise core: smooth seeded value noise in 0 to 1.
 *
 * <p>Lattice points one unit apart each get a hashed value; a sample blends the four around it
 * with a smoothstep. The octave is mixed into the hash, so each octave is an independent channel
 * for the same seed. Pure and stateless, so client and server get the same field.
 */
public final class CloudNoise {
    private CloudNoise() {
    }

    /** Noise at a cell, with features about {@code scale} cells wide. */
    public static double value(long seed, int cellX, int cellZ, double scale, int octave) {
        return noise(seed, cellX / scale, cellZ / scale, octave);
    }

    /** Noise at a point in lattice units. */
    public static double noise(long seed, double x, double z, int octave) {
        // Flooring, not truncation, so cells west and north of 0 don't share cell 0.
        double fx = Math.floor(x);
        double fz = Math.floor(z);
        long ix = (long) fx;
        long iz = (long) fz;
        double tx = smooth(x - fx);
        double tz = smooth(z - fz);
        long channel = mix(seed + octave * 0x632BE59BD9B4E019L);
        double a = lattice(channel, ix, iz);
        double b = lattice(channel, ix + 1, iz);
        double c = lattice(channel, ix, iz + 1);
        double d = lattice(channel, ix + 1, iz + 1);
        double top = a + (b - a) * tx;
        double bottom = c + (d - c) * tx;
        return top + (bottom - top) * tz;
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    /** A value in 0 to 1 for one lattice point. */
    private static double lattice(long channel, long x, long z) {
        long h = mix(channel ^ mix(x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL));
        return (h >>> 11) * 0x1.0p-53;
    }

    /** The 64-bit finaliser of SplitMix64. */
    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
