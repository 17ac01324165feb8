package dev.weatherupdate.weather;

/**
 * A tornado (or waterspout) column attached to a {@link StormCell}: a funnel of a given
 * {@link TornadoScale} that descends, lingers, then lifts.
 *
 * <p>The column does not stand on the storm's own axis: {@link #offsetFrom} places it
 * behind and to the side of the cell centre, relative to the cell's direction of motion,
 * and lets it wander slowly around that spot.
 */
public final class Tornado {
    /** Offset along the direction of motion, as a fraction of the cell's semi-axis. */
    private static final double FLANK_ALONG = -0.55;
    /** Offset across the direction of motion, as a fraction of the cell's semi-axis. */
    private static final double FLANK_ACROSS = 0.55;
    /** How far the column wanders around its offset spot (fraction of the semi-axis each way). */
    private static final double WANDER = 0.12;

    private final TornadoScale scale;
    private final int lifetimeTicks;
    /** Whether the column formed over water. */
    private final boolean waterspout;
    private final double phase;
    private double age;

    public Tornado(TornadoScale scale, int lifetimeTicks, boolean waterspout, double phase) {
        this.scale = scale;
        // At least 1, so age / lifetimeTicks never divides by zero.
        this.lifetimeTicks = Math.max(1, lifetimeTicks);
        this.waterspout = waterspout;
        this.phase = phase;
    }

    public TornadoScale scale() {
        return scale;
    }

    public int lifetimeTicks() {
        return lifetimeTicks;
    }

    public boolean isWaterspout() {
        return waterspout;
    }

    public double phase() {
        return phase;
    }

    public double age() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    /** Ages the column by dt. */
    public void advect(double dt) {
        age += dt;
    }

    public boolean isDead() {
        return age >= lifetimeTicks;
    }

    /**
     * Intensity in [0, 1]: ramps from 0.3 to full during the descent, holds at full,
     * then thins over the last 30% of life.
     */
    public double intensity() {
        if (isDead()) return 0.0;
        double t = age / lifetimeTicks;
        // The descent ramp is checked first, so if descentTicks exceeds 70% of the lifetime,
        // thinning waits until the descent ends.
        if (age < scale.descentTicks()) return 0.3 + 0.7 * (age / scale.descentTicks());
        // Example: at t = 0.9, out is 1/3 and intensity is about 0.47. At t = 0.97, out is 0.1,
        // below WEAKENING, giving 0.28 × 0.1 / 0.12 ≈ 0.23.
        if (t > 0.7) {
            // Thin toward a floor of 0.2 over the last 30% of life.
            double out = (1.0 - t) / 0.3;
            double thinned = 0.2 + 0.8 * out;
            // In the very last stretch, fade the thinned column out to nothing.
            return out < WEAKENING ? thinned * (out / WEAKENING) : thinned;
        }
        return 1.0;
    }

    /**
     * Fraction of the descent completed, 1.0 when the column is on the ground.
     * Eased with smoothstep both on the way down and when climbing back up near the
     * end of life.
     */
    public double descent() {
        if (isDead()) return 0.0;
        double t = age / lifetimeTicks;
        double descentTicks = scale.descentTicks();
        if (age < descentTicks) {
            double d = age / descentTicks;
            return d * d * (3.0 - 2.0 * d);
        }
        if (t > 0.7) {
            double out = (1.0 - t) / 0.3;
            // The climb starts once out falls below CLIMB_BACK, past 83.5% of life (1 - 0.3 ×
            // 0.55).
            if (out >= CLIMB_BACK) return 1.0;
            double climb = out / CLIMB_BACK;
            return climb * climb * (3.0 - 2.0 * climb);
        }
        return 1.0;
    }

    /** Descent fraction above which the ground effect begins. */
    private static final double GROUND_ONSET = 0.72;
    /** Fraction of the final thinning phase over which the column fades out completely. */
    private static final double WEAKENING = 0.12;

    private static final double INFLOW_RADIUS = 6.0;
    private static final double MIN_INFLOW_BLOCKS = 45.0;
    private static final double MAX_INFLOW_BLOCKS = 140.0;

    /** The ground effect's strength in [0, 1], rising as the descent passes {@link #GROUND_ONSET}. */
    public double groundEffect() {
        if (isDead()) return 0.0;
        double reach = descent();
        if (reach <= GROUND_ONSET) return 0.0;
        // Example: descent 0.86 gives (0.86 - 0.72) / 0.28 = 0.5.
        return Math.min(1.0, (reach - GROUND_ONSET) / (1.0 - GROUND_ONSET));
    }

    /** Whether the column has reached the ground. */
    public boolean onGround() {
        // True during the hold and the early thinning phase until the climb starts. Smoothstep
        // stays below 1 while descending.
        return descent() >= 1.0;
    }

    /** Ticks until this column reaches the ground, 0 once it has or when dead. */
    public double ticksUntilTouchdown() {
        if (isDead() || onGround()) return 0.0;
        // While climbing back, age is past descentTicks, so this yields 0.
        return Math.max(0.0, scale.descentTicks() - age);
    }

    /** The inflow reach around a column of the given radius, clamped to [45, 140] blocks. */
    public static double inflowReach(double radius) {
        // Example: radius 10 gives 60 blocks. Radius 5 clamps up to 45, and radius 30 clamps down
        // to 140.
        return Math.max(MIN_INFLOW_BLOCKS,
                Math.min(MAX_INFLOW_BLOCKS, radius * INFLOW_RADIUS));
    }

    /**
     * Column half-width: {@link TornadoScale#widthBlocks} halved, scaled by
     * {@code widthScale} and by the current {@link #intensity}.
     */
    public double radius(double widthScale) {
        return scale.widthBlocks() * 0.5 * widthScale * intensity();
    }

    /** Writes the column's offset from its parent cell's centre into {@code out} as (x, z). */
    public void offsetFrom(StormCell parent, double[] out) {
        // Slow back-and-forth wander around the flank position.
        double along = FLANK_ALONG + WANDER * Math.sin(age * 0.004 + phase);
        double across = FLANK_ACROSS + WANDER * Math.cos(age * 0.0031 + phase * 1.7);

        // The semi-axis along the motion is stretched by aspect, and the one across it is shrunk
        // by aspect.
        double semiAlong = parent.peakRadius() * parent.aspect();
        double semiAcross = parent.peakRadius() / parent.aspect();

        double speed = Math.sqrt(parent.velocityX() * parent.velocityX() + parent.velocityZ() * parent.velocityZ());
        // A nearly stationary cell falls back to heading +x, so the offset stays defined.
        double cos = speed > 1e-6 ? parent.velocityX() / speed : 1.0;
        double sin = speed > 1e-6 ? parent.velocityZ() / speed : 0.0;

        // This rotates (along, across) into world axes. Example: aspect 1, peak radius 1,000,
        // heading +x and no wander give (-550, 550).
        out[0] = along * semiAlong * cos - across * semiAcross * sin;
        out[1] = along * semiAlong * sin + across * semiAcross * cos;
    }

    /** Fraction of the final thinning phase during which the column climbs back up. */
    private static final double CLIMB_BACK = 0.55;

    public Tornado copy() {
        Tornado t = new Tornado(scale, lifetimeTicks, waterspout, phase);
        // Age is carried, so the copy continues at the same point of its life.
        t.age = this.age;
        return t;
    }

    @Override
    public String toString() {
        return (waterspout ? "Waterspout[" : "Tornado[") + scale + " " + Math.round(age) + "/" + lifetimeTicks + "]";
    }
}
