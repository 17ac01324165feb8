// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

/** create() gives java.util.Random's sequence, the same as vanilla's LegacyRandomSource. */
public interface RandomSource {
    int nextInt(int bound);
    double nextDouble();
    float nextFloat();
    /**
     * Seeds from a new java.util.Random, not from vanilla's unique-seed generator.
     */
    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public float nextFloat() { return random.nextFloat(); }
        };
    }
}
