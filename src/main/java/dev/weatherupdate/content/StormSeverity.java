package dev.weatherupdate.content;

import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.WeatherSample;

/**
 * Maps any position to a 0–15 "how dangerous here" signal: 0 clear, 2 light weather,
 * 4 full storm, 7 severe (hail / cyclone wind), 10 tornado watch (a mesocyclone nearby),
 * 15 tornado warning (a funnel within range, now or within the lead time).
 */
public final class StormSeverity {
    /** Radius around the observer at which an approaching tornado counts as an immediate warning. */
    public static final double WARNING_RADIUS = 500.0;

    /** Radius around the observer at which an organizing mesocyclone counts as a watch. */
    public static final double WATCH_RADIUS = 1600.0;

    /** Seconds of ahead-of-the-funnel lead time the warning accounts for. */
    public static final double WARNING_LEAD_SECONDS = 30.0;

    public static final int CLEAR = 0;
    public static final int WEATHER = 2;
    public static final int STORM = 4;
    public static final int SEVERE = 7;
    public static final int WATCH = 10;
    public static final int WARNING = 15;

    /**
     * The warning-lead window converted to ticks using the sim's current time scale.
     */
    public static int warningLeadTicks(StormSim sim) {
        // For example, 30 s * 20 ticks per second * timeScale 2.0 = 1200 ticks. The result is
        // rounded to the nearest tick.
        return (int) Math.round(WARNING_LEAD_SECONDS * 20.0 * sim.tuning().timeScale);
    }

    private StormSeverity() {}

    /** The signal at a position. A null sim is always clear. */
    public static int at(StormSim sim, double worldX, double worldZ) {
        if (sim == null) return CLEAR;
        // A funnel overhead or inbound is a warning regardless of the local weather.
        if (sim.tornadoWithin(worldX, worldZ, WARNING_RADIUS, warningLeadTicks(sim))) return WARNING;
        if (sim.mesocycloneWithin(worldX, worldZ, WATCH_RADIUS)) return WATCH;
        // Hail and cyclone wind both count as severe.
        if (sim.hailAt(worldX, worldZ) > 0.0 || cycloneWindHere(sim, worldX, worldZ)) return SEVERE;

        WeatherSample sample = sim.sample(worldX, worldZ);
        // A null type is clear whatever the intensity says.
        if (sample.type() == null) return CLEAR;
        if (sample.intensity() >= 0.55) return STORM;
        // An intensity of exactly 0.05 is clear, and anything above it up to 0.55 is weather. A
        // sandstorm counts as weather even at near-zero intensity.
        if (sample.intensity() > 0.05 || sample.type() == StormType.SANDSTORM) return WEATHER;
        return CLEAR;
    }

    /** True if any cell is contributing cyclone wind above 0.15 at a position. */
    private static boolean cycloneWindHere(StormSim sim, double worldX, double worldZ) {
        // Scans every cell on each query and stops at the first cell over the threshold.
        for (StormCell cell : sim.cells()) {
            if (cell.cycloneWind(worldX, worldZ) > 0.15) return true;
        }
        return false;
    }

    /** Human-readable tier label. */
    public static String describe(int signal) {
        // The >= comparisons map values between tiers to the lower label. For example, 12 reads
        // "Tornado watch".
        if (signal >= WARNING) return "Tornado warning";
        if (signal >= WATCH) return "Tornado watch";
        if (signal >= SEVERE) return "Severe";
        if (signal >= STORM) return "Storm";
        if (signal >= WEATHER) return "Weather";
        return "Clear";
    }
}
