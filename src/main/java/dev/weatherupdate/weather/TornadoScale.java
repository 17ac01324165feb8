/*
 * Each rating from EF0 to EF5 holds a real width, a selection weight, lifetimes in ticks, funnel
 * shape factors and debris damage. ceilingFor turns a rotation value into the highest rating it
 * allows, and roll picks a rating from EF0 up to that ceiling in proportion to the weights.
 */
package dev.weatherupdate.weather;

/** Tornado intensity scale with per-rating width, lifetime and funnel shape. */
public enum TornadoScale {

    /**
     * Columns follow the constructor: width in metres, roll weight, lifetime ticks, descent ticks,
     * condensation, flare, taper, kink, lift, debris damage.
     */
    EF0(50, 0.56, 400, 220, 0.90, 6.0, 2.6, 2.2, 0.03, 1f),
    EF1(100, 0.30, 800, 190, 0.85, 4.8, 2.3, 1.7, 0.055, 2f),
    EF2(200, 0.090, 1500, 160, 0.75, 3.3, 1.9, 1.15, 0.09, 4f),
    EF3(400, 0.038, 2500, 130, 0.65, 2.4, 1.6, 0.8, 0.13, 6f),
    EF4(800, 0.011, 4000, 105, 0.58, 1.75, 1.3, 0.55, 0.18, 9f),
    EF5(1500, 0.001, 6000, 80, 0.52, 1.35, 1.1, 0.4, 0.24, 12f);

    private final double realWidthMetres;
    private final double weight;
    private final int lifetimeTicks;
    private final int descentTicks;
    private final double condensation;
    private final double flare;
    private final double taper;
    private final double kink;
    private final double lift;
    private final float debrisDamage;

    TornadoScale(double realWidthMetres, double weight, int lifetimeTicks, int descentTicks,
            double condensation, double flare, double taper, double kink, double lift, float debrisDamage) {
        this.realWidthMetres = realWidthMetres;
        this.weight = weight;
        this.lifetimeTicks = lifetimeTicks;
        this.descentTicks = descentTicks;
        this.condensation = condensation;
        this.flare = flare;
        this.taper = taper;
        this.kink = kink;
        this.lift = lift;
        this.debrisDamage = debrisDamage;
    }

    /** Width in blocks, at 12 m per block. */
    public double widthBlocks() {
        return realWidthMetres / StormType.SPACE_COMPRESSION;
    }

    public double weight() { return weight; }
    public int descentTicks() { return descentTicks; }
    public int lifetimeTicks() { return lifetimeTicks; }

    /** Funnel shape proportions. */
    public double condensation() { return condensation; }
    public double flare() { return flare; }
    public double taper() { return taper; }
    public double kink() { return kink; }
    public double lift() { return lift; }

    /** Damage dealt by debris this scale launches. */
    public float debrisDamage() { return debrisDamage; }

    /**
     * Equals declaration order, so EF0 gives 0 and EF5 gives 5.
     */
    public int number() { return ordinal(); }

    /** Highest scale a given rotation can reach on the 0.6..1.0 curve. */
    public static TornadoScale ceilingFor(double rotation) {
        // At the mesocyclone threshold t is 0, and 0.4 above it t is 1; 0.2 above gives t = 0.5,
        // then cap = floor(0.5 × 6) = 3, so EF3.
        double t = (rotation - StormCell.MESOCYCLONE_ROTATION) / Math.max(1e-6, 0.4);
        int cap = (int) Math.floor(Math.max(0, Math.min(1, t)) * values().length);
        // t = 1 gives cap 6, one past the end, so it clamps to EF5; rotation below the threshold
        // gives EF0.
        return values()[Math.max(0, Math.min(values().length - 1, cap))];
    }

    /** Weighted roll among scales up to the rotation's ceiling. */
    public static TornadoScale roll(double roll, double rotation) {
        TornadoScale ceiling = ceilingFor(rotation);
        double total = 0;
        for (int i = 0; i <= ceiling.ordinal(); i++) total += values()[i].weight;
        // With ceiling EF1 the total is 0.86; roll 0.7 gives pick 0.602, past EF0's 0.56, so EF1.
        double acc = 0, pick = roll * total;
        for (int i = 0; i <= ceiling.ordinal(); i++) {
            acc += values()[i].weight;
            if (pick < acc) return values()[i];
        }
        // Reached only when pick is not below the total, as for a roll of 1 or more.
        return ceiling;
    }
}
