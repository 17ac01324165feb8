package dev.weatherupdate.cloud;

import dev.weatherupdate.weather.StormCloudField;
import dev.weatherupdate.weather.StormSim;

/**
 * The sky as one field: fair weather combined with the storm simulation.
 *
 * <p>Every consumer builds the field from the same {@code StormSim} through
 * these methods, so seed and drift are derived in one place.
 */
public final class SkyField {

    private SkyField() {}

    /**
     * The fair-weather seed, derived from the simulation seed.
     */
    public static long fairWeatherSeed(StormSim sim) {
        // XOR with a non-zero constant always yields a seed different from the simulation seed but
        // reproducible from it.
        return sim.seed() ^ 0x5DEECE66DL;
    }

    /** Whole cells the fair-weather advance has taken, per {@link CloudWind}. */
    public static int driftCells(StormSim sim) {
        return CloudWind.cells(CloudWind.offsetBlocks(
            sim.tick(), sim.tuning().cloudDrift, sim.tuning().timeScale));
    }

    /** The ambient field alone, at the current instant. */
    public static FairWeatherField fairWeather(StormSim sim) {
        // Drift enters only as a whole-cell X offset, so this field moves in cell steps. The
        // sub-cell remainder is not applied here.
        return new FairWeatherField(
            fairWeatherSeed(sim), sim.tuning().fairWeatherCoverage, driftCells(sim), 0.0);
    }

    /** The whole sky, at the current instant. */
    public static StormCloudField whole(StormSim sim) {
        return new StormCloudField(sim, fairWeather(sim));
    }
}
