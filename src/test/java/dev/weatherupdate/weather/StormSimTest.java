/*
 * Tests StormSim through its public calls; every sim here is seeded, sized 8192 and warmed up at
 * (0, 0) before use. Statistical results get loose bounds. A fork and its source must match
 * exactly after a long run, and building a forecast must leave the sim's tick unchanged.
 */
package dev.weatherupdate.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class StormSimTest {
    private static StormSim warmSim(long seed) {
        StormSim sim = new StormSim(seed, new Tuning(), 8192, StormSim.BiomeOracle.PERMISSIVE);
        sim.warmUp(0, 0);
        return sim;
    }

    /** The share of the domain where it rains, averaged over a stretch of steps. */
    private static double wetFraction(double coverage) {
        // The loop runs 100 rounds, each of 500 steps followed by 1000 samples spread uniformly
        // over [-4096, 4096) on both axes, giving the 100,000 samples divided by below. Seed 1
        // makes the sample points the same for every coverage.
        Tuning tuning = new Tuning();
        tuning.set("coverage", coverage);
        StormSim sim = new StormSim(42, tuning, 8192, StormSim.BiomeOracle.PERMISSIVE);
        sim.warmUp(0, 0);
        Random random = new Random(1);
        int wet = 0;
        for (int i = 0; i < 100; i++) {
            for (int t = 0; t < 500; t++) sim.step();
            for (int j = 0; j < 1000; j++) {
                if (sim.sample((random.nextDouble() - 0.5) * 8192, (random.nextDouble() - 0.5) * 8192)
                        .isPrecipitating()) wet++;
            }
        }
        return wet / 100_000.0;
    }

    @Test
    void holdsTheSkyNearTheCoverageTarget() {
        double low = wetFraction(0.11);
        double high = wetFraction(0.33);
        // Each bound is half to twice the coverage, so 0.11 allows 0.055 to 0.22. Tripling the
        // coverage must also raise the wet share by at least 40%.
        assertTrue(low > 0.055 && low < 0.22, "wet fraction " + low + " at coverage 0.11");
        assertTrue(high > 0.165 && high < 0.66, "wet fraction " + high + " at coverage 0.33");
        assertTrue(high > low * 1.4);
    }

    @Test
    void spawnClearSizeAndSpeedChangeTheCells() {
        StormSim sim = warmSim(7);
        StormCell cell = sim.spawnAt(StormType.THUNDERSTORM, 1000, -2000);
        assertEquals(1000, cell.x(), 1e-9);
        assertEquals(-2000, cell.z(), 1e-9);
        // A spawned cell starts a quarter of the way through its lifetime, by integer division.
        assertEquals(cell.lifetimeTicks() / 4, (int) cell.age());
        assertTrue(sim.cells().contains(cell));

        double radius = cell.peakRadius();
        double vx = cell.velocityX();
        sim.applySizeScale(2.0);
        assertEquals(radius * 2, cell.peakRadius(), 1e-9);
        // The test expects a speed scale of 0.5 to double velityX, and expects a scale of 1 that
        // follows a scale of 0 to leave it at zero.
        sim.applySpeedScale(0.5);
        assertEquals(vx * 2, cell.velocityX(), 1e-9);
        sim.applySpeedScale(0.0);
        sim.applySpeedScale(1.0);
        assertEquals(0.0, cell.velocityX(), 0.0);

        sim.clear();
        assertTrue(sim.cells().isEmpty());
    }

    @Test
    void aForkContinuesExactlyAsTheOriginal() {
        StormSim sim = warmSim(99);
        sim.spawnTornado(300, 300, TornadoScale.EF3);
        StormSim fork = sim.fork();
        // Equality with no tolerance after 30,000 steps, down to the random state, needs the fork
        // to carry every piece of state that later steps read.
        for (int t = 0; t < 30_000; t++) {
            sim.step();
            fork.step();
        }
        assertEquals(sim.randomState(), fork.randomState());
        assertEquals(sim.windDirection(), fork.windDirection(), 0.0);
        List<StormCell> a = sim.cells();
        List<StormCell> b = fork.cells();
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).id(), b.get(i).id());
            assertEquals(a.get(i).x(), b.get(i).x(), 0.0);
            assertEquals(a.get(i).hasTornado(), b.get(i).hasTornado());
        }
    }

    @Test
    void forecastGivesTheAskedDaysWithoutSteppingTheSim() {
        StormSim sim = warmSim(5);
        long tick = sim.tick();
        Forecast forecast = Forecast.of(sim, 0, 0, 2);
        assertEquals(2, forecast.days().size());
        // Days are numbered from 0, so the second entry is day 1.
        assertEquals(1, forecast.days().get(1).day());
        assertEquals(tick, sim.tick());
    }
}
