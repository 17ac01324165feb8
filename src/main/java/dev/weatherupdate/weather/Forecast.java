/*
 * Forecasts a point's weather day by day by stepping a fork of the storm simulation, centred on
 * that point, through whole days of ticks. Each step is counted, but only every 80th one is
 * sampled, and the samples are folded into one Day per day: wetness, peak intensity, worst storm
 * type, hail share, cyclone presence and a tornado risk tier. Days chain, so day 1 continues from
 * the fork's state at the end of day 0.
 */
package dev.weatherupdate.weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An unmodifiable list of per-day summaries; instances come only from of.
 */
public final class Forecast {
    public static final int TICKS_PER_DAY = 24000;
    /**
     * With 24000 ticks a day, sampling at t = 0, 80, … 23920 gives 300 samples per day.
     */
    private static final int SAMPLE_INTERVAL = 80;
    /**
     * A sample counts as wet only when its intensity is strictly above this value.
     */
    private static final double WET_THRESHOLD = 0.05;
    /**
     * World-unit radius for the mesocyclone and tornado checks around the queried point.
     */
    private static final double RISK_RADIUS = 3300.0;

    /** Tornado risk tiers, lowest to highest. */
    public enum Risk {
        /**
         * Declaration order matters: riskFrom raises a tier by ordinal.
         */
        NONE, MARGINAL, SLIGHT, ENHANCED, MODERATE, HIGH;

        public String word() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * wetFraction and hailFraction are shares of the day's samples in 0..1, and worst stays null
     * when no sample was wet.
     */
    public record Day(int day, double wetFraction, double peakIntensity, StormType worst,
                      Risk tornadoRisk, double hailFraction, boolean cyclone) {
        /** A day without tornado risk, hail or cyclone. */
        public Day(final int day, final double wetFraction, final double peakIntensity, final StormType worst) {
            this(day, wetFraction, peakIntensity, worst, Risk.NONE, 0.0, false);
        }

        public boolean wet() {
            return this.wetFraction > 0.0;
        }

        /** Whether this day carries anything worth a word of its own. */
        public boolean severe() {
            return this.cyclone || this.tornadoRisk != Risk.NONE || this.hailFraction > 0.0;
        }

        /**
         * The day's weather in words, followed by the most notable hazard:
         * cyclone first, then tornado risk, then hail.
         */
        public String summary() {
            final String base = this.baseSummary();
            // Only one hazard is appended, so a cyclone day with HIGH tornado risk still reads
            // just "… — cyclone".
            if (this.cyclone) return base + " — cyclone";
            if (this.tornadoRisk != Risk.NONE) return base + " — " + this.tornadoRisk.word() + " tornado risk";
            if (this.hailFraction > 0.0) return base + " — hail";
            return base;
        }

        private String baseSummary() {
            if (!this.wet()) return "Clear";
            final String severity = switch (this.worst) {
                case CYCLONE -> "Cyclone";
                case THUNDERSTORM -> "Thunderstorms";
                case SQUALL_SEGMENT -> "Squalls";
                case BLIZZARD -> "Blizzard";
                case SANDSTORM -> "Sand";
                // A null type also maps to Showers, so a wet day with no recorded type never
                // throws here.
                case null, default -> "Showers";
            };
            // For example, THUNDERSTORM at 0.3 gives "Thunderstorms, on and off", while at 0.1 it
            // gives "Brief thunderstorms".
            if (this.wetFraction > 0.6) return severity + " all day";
            if (this.wetFraction > 0.25) return severity + ", on and off";
            return "Brief " + severity.toLowerCase(Locale.ROOT);
        }
    }

    private final List<Day> days;

    private Forecast(final List<Day> days) {
        this.days = days;
    }

    public List<Day> days() {
        return this.days;
    }

    public int firstWetDay() {
        // Returns the day index of the first wet day, or -1 when no day is wet.
        for (final Day d : this.days) if (d.wet()) return d.day();
        return -1;
    }

    public static Forecast of(final StormSim sim, final double worldX, final double worldZ, final int days) {
        if (days <= 0) throw new IllegalArgumentException("days must be positive, got " + days);
        // All stepping happens on the fork, so sim itself is never stepped here.
        final StormSim future = sim.fork();
        future.setCentre(worldX, worldZ);
        final List<Day> out = new ArrayList<>(days);
        for (int day = 0; day < days; day++) {
            int wet = 0;
            int samples = 0;
            int meso = 0;
            int hail = 0;
            boolean touchdown = false;
            boolean cyclone = false;
            double peak = 0.0;
            StormType worst = null;
            for (int t = 0; t < TICKS_PER_DAY; t++) {
                future.step();
                if (t % SAMPLE_INTERVAL != 0) continue;
                samples++;
                // Touchdowns are only checked while a mesocyclone is within range.
                if (future.mesocycloneWithin(worldX, worldZ, RISK_RADIUS)) {
                    meso++;
                    // Once a touchdown is seen it stays set for the rest of the day.
                    if (!touchdown && future.tornadoWithin(worldX, worldZ, RISK_RADIUS)) touchdown = true;
                }
                // Hail and mesocyclones are counted before the wetness cut, so a dry sample can
                // still add to them.
                if (future.hailAt(worldX, worldZ) > 0.0) hail++;
                final WeatherSample s = future.sample(worldX, worldZ);
                if (s.intensity() <= WET_THRESHOLD) continue;
                wet++;
                if (s.intensity() > peak) peak = s.intensity();
                if (s.type() == StormType.CYCLONE) cyclone = true;
                worst = moreSevere(worst, s.type());
            }
            // For example, a mesocyclone in range for 40 of 300 samples gives about 0.133, which
            // maps to SLIGHT.
            final double mesoFraction = samples == 0 ? 0.0 : (double) meso / samples;
            out.add(new Day(day, samples == 0 ? 0.0 : (double) wet / samples, peak, worst,
                    riskFrom(mesoFraction, touchdown), samples == 0 ? 0.0 : (double) hail / samples, cyclone));
        }
        // List.copyOf makes days() return an unmodifiable list.
        return new Forecast(List.copyOf(out));
    }

    /**
     * Maps the fraction of samples with a mesocyclone in range to a risk tier;
     * an observed touchdown raises it one tier, to at least {@link Risk#SLIGHT}.
     */
    private static Risk riskFrom(final double mesoFraction, final boolean touchdown) {
        final Risk base;
        if (mesoFraction <= 0.0) base = Risk.NONE;
        else if (mesoFraction < 0.05) base = Risk.MARGINAL;
        else if (mesoFraction < 0.15) base = Risk.SLIGHT;
        else if (mesoFraction < 0.30) base = Risk.ENHANCED;
        else if (mesoFraction < 0.50) base = Risk.MODERATE;
        else base = Risk.HIGH;
        if (!touchdown) return base;
        // A touchdown is only checked while a mesocyclone is in range, so base is at least
        // MARGINAL. MARGINAL and SLIGHT both become SLIGHT, ENHANCED becomes MODERATE, and HIGH
        // stays HIGH.
        return Risk.values()[Math.max(Risk.SLIGHT.ordinal(),
                Math.min(Risk.HIGH.ordinal(), base.ordinal() + 1))];
    }

    private static StormType moreSevere(final StormType a, final StormType b) {
        if (a == null) return b;
        if (b == null) return a;
        // Cyclone > thunderstorm > blizzard > squall segment > shower > sandstorm.
        return Forecast.rank(b) > Forecast.rank(a) ? b : a;
    }

    /**
     * The switch covers every StormType with no default and would throw on null; moreSevere
     * filters out nulls before calling it.
     */
    private static int rank(final StormType t) {
        return switch (t) {
            case CYCLONE -> 6;
            case THUNDERSTORM -> 5;
            case BLIZZARD -> 4;
            case SQUALL_SEGMENT -> 3;
            case SHOWER -> 2;
            case SANDSTORM -> 1;
        };
    }
}
