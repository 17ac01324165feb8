/*
 * Checks that the fair-weather cloud field covers close to the requested fraction of sampled
 * cells, for two seeds and two offsets, and covers nothing at a fraction of zero.
 */
package dev.weatherupdate.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FairWeatherFieldTest {
    private static double covered(FairWeatherField field) {
        int cloudy = 0;
        int n = 0;
        // Samples every third cell of a 1200-by-1200 square, which gives 400 by 400 = 160,000
        // samples to average over.
        for (int x = -600; x < 600; x += 3) {
            for (int z = -600; z < 600; z += 3) {
                n++;
                if (field.cloudAt(x, z)) cloudy++;
            }
        }
        return cloudy / (double) n;
    }

    @Test
    void coversAboutTheAskedFraction() {
        for (long seed : new long[] {1L, -123456789L}) {
            assertEquals(0.28, covered(new FairWeatherField(seed, 0.28, 0, 0)), 0.08);
            assertEquals(0.7, covered(new FairWeatherField(seed, 0.7, -50_000, 90_000)), 0.08);
        }
        assertEquals(0.0, covered(new FairWeatherField(3L, 0.0, 0, 0)), 0.0);
    }
}
