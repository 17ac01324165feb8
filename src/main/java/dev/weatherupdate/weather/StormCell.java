/*
 * Models one moving storm whose footprint is an ellipse stretched along its velocity. `advect`
 * moves it and ages it, and landfall decay makes it age faster. Intensity ramps up over the first
 * 18% of the lifetime, holds at full, and ramps down over the last 28%. `normalisedDistance` is
 * the shared shape test behind `covers`, `intensityAt`, `contain` and the cyclone wind, and
 * rotation from supercell potential adds a hook to that shape and decides hail. An attached
 * `Tornado` is advanced with the cell and dropped once it reports dead.
 */
package dev.weatherupdate.weather;

public final class StormCell {

    /**
     * Phase boundaries as fractions of the lifetime. With 1000 ticks, genesis lasts until age 180
     * and dissipation starts after age 720.
     */
    private static final double GENESIS_FRACTION = 0.18;
    private static final double DISSIPATION_FRACTION = 0.28;
    /**
     * Rotation at or above this makes the storm a mesocyclone and switches on the hook.
     */
    public static final double MESOCYCLONE_ROTATION = 0.60;

    private final long id;
    private final StormType type;
    private final int lifetimeTicks;

    /**
     * `age` counts ticks as a double. It can grow faster than elapsed time when `landfallDecay` is
     * positive.
     */
    private double peakRadius, x, z, velocityX, velocityZ, age;

    private double supercellPotential;

    private Tornado tornado;

    /**
     * Set once a tornado is attached. It stays true after the tornado dies and is dropped, unless
     * reset through `setTornadoSpent`.
     */
    private boolean tornadoSpent;

    /**
     * Extra ageing per unit of time. A value of 0.5 makes `age` advance 1.5 per tick, which
     * shortens the remaining life.
     */
    private double landfallDecay;

    /**
     * Always at least 1. The semi-axes are r*aspect along the motion and r/aspect across it, so
     * the ellipse keeps the area of a circle of radius r.
     */
    private final double aspect;

    /**
     * Fraction of the normalised radius that `contain` pulls points back inside.
     */
    public static final double CONTAINMENT = 0.90;

    /**
     * Hook offsets as fractions of `peakRadius`: behind the centre along the motion and to the
     * positive-across side.
     */
    static final double HOOK_ALONG = -0.55;

    static final double HOOK_ACROSS = 0.55;

    /**
     * Largest outward stretch the hook applies to the shape.
     */
    private static final double HOOK_REACH = 0.55;

    public static final double HAIL_ROTATION = 0.35;

    /**
     * Fraction of storms able to hail, picked by hashing the id so each storm's answer never
     * changes.
     */
    private static final double HAIL_CHANCE = 0.35;

    /**
     * Hail falls at lifetime fractions from 0.42 to 0.74, strongest at 0.58.
     */
    private static final double HAIL_BURST_CENTRE = 0.58;
    private static final double HAIL_BURST_HALF_WIDTH = 0.16;

    /**
     * Eye and eyewall edges in normalised distance. There is no rain in the eye, and rain rises to
     * full at the eyewall edge.
     */
    private static final double EYE_FRACTION = 0.13;

    private static final double EYEWALL_FRACTION = 0.24;


    public StormCell(long id, StormType type, double x, double z,
                     double peakRadius, double velocityX, double velocityZ, int lifetimeTicks) {
        // An aspect of 1 gives a circular footprint.
        this(id, type, x, z, peakRadius, velocityX, velocityZ, lifetimeTicks, 1);
    }

    public StormCell(long id, StormType type, double x, double z,
                     double peakRadius, double velocityX, double velocityZ, int lifetimeTicks,
                     double aspect) {
        this.aspect = Math.max(1d, aspect);
        this.id = id;
        this.type = type;
        this.x = x;
        this.z = z;
        this.peakRadius = peakRadius;
        this.velocityX = velocityX;
        this.velocityZ = velocityZ;
        this.lifetimeTicks = lifetimeTicks;
    }

    public long id() { return id; }
    public StormType type() { return type; }

    public double x() { return x; }

    public double z() { return z; }

    public double velocityX() { return velocityX; }

    public double velocityZ() { return velocityZ; }

    public double age() { return age; }

    public int lifetimeTicks() { return lifetimeTicks; }

    public double peakRadius() { return peakRadius; }

    public void advect() {
        advect(1d);
    }

    /**
     * Moves by velocity*dt, ages by dt*(1+landfallDecay), and advances any tornado, dropping it
     * once it is dead.
     */
    public void advect(double dt) {
        x += velocityX * dt;
        z += velocityZ * dt;
        age += dt + landfallDecay * dt;
        if (tornado != null) {
            tornado.advect(dt);
            if (tornado.isDead()) {
                tornado = null;
            }
        }
    }

    /**
     * Moves the cell without ageing it or touching the tornado.
     */
    public void advectOnly(int ticks) {
        x += velocityX * ticks;
        z += velocityZ * ticks;
    }

    public void rescale(double factor) {
        peakRadius *= factor;
    }

    public void moveTo(double x, double z) {
        this.x = x;
        this.z = z;
    }

    public void setVelocity(double vx, double vz) {
        this.velocityX = vx;
        this.velocityZ = vz;
    }

    /**
     * With 1000 ticks, age 100 gives t=0.1, which is GENESIS, and age 800 gives t=0.8 > 0.72,
     * which is DISSIPATING.
     */
    public Phase phase() {
        if (age >= lifetimeTicks) {
            return Phase.DEAD;
        }
        double t = age / lifetimeTicks;
        if (t < GENESIS_FRACTION) {
            return Phase.GENESIS;
        }
        if (t > 1d - DISSIPATION_FRACTION) {
            return Phase.DISSIPATING;
        }
        return Phase.MATURE;
    }

    public boolean isDead() {
        return age >= lifetimeTicks;
    }

    /**
     * Linear ramps meet 1 at both phase edges. With 1000 ticks, age 90 gives 0.09/0.18 = 0.5, and
     * age 860 gives 0.14/0.28 = 0.5.
     */
    public double intensity() {
        if (isDead()) {
            return 0d;
        }
        double t = age / lifetimeTicks;
        if (t < GENESIS_FRACTION) {
            return t / GENESIS_FRACTION;
        }
        if (t > 1d - DISSIPATION_FRACTION) {
            return (1d - t) / DISSIPATION_FRACTION;
        }
        return 1d;
    }

    public double effectiveRadius() {
        return peakRadius * intensity();
    }

    public double aspect() { return aspect; }

    public double supercellPotential() { return supercellPotential; }

    /**
     * Clamped to [0, 1], which caps `rotation` at 1.
     */
    public void setSupercellPotential(double potential) {
        this.supercellPotential = Math.max(0d, Math.min(1d, potential));
    }

    /**
     * Nonzero only for t between 0.15 and 0.85, peaking at t=0.5 at the full potential. For
     * example, potential 0.8 at t=0.325 gives life 0.25 and 0.8*sin(π/4)^1.5 ≈ 0.48.
     */
    public double rotation() {
        if (supercellPotential <= 0 || isDead()) {
            return 0;
        }
        double t = age / lifetimeTicks;
        // Rotation rises and falls over the middle part of the storm's life
        double life = (t - 0.15) / 0.7;
        if (life <= 0 || life >= 1) {
            return 0;
        }
        return supercellPotential * Math.pow(Math.sin(Math.PI * life), 1.5);
    }

    public boolean canHail() {
        return supercellPotential > 0 && hash(id) < HAIL_CHANCE;
    }

    /**
     * A raised cosine in t that needs hail eligibility and rotation of at least 0.35. For example,
     * t=0.66 gives gap 0.5 and intensity 0.5.
     */
    public double hailIntensity() {
        if (!canHail() || rotation() < HAIL_ROTATION || isDead()) {
            return 0;
        }
        double t = age / lifetimeTicks;
        double gap = Math.abs(t - HAIL_BURST_CENTRE) / HAIL_BURST_HALF_WIDTH;
        if (gap >= 1) {
            return 0;
        }
        return 0.5 + 0.5 * Math.cos(gap * Math.PI);
    }

    public boolean isHailing() {
        return hailIntensity() > 0;
    }

    // Mixes the id into a uniform value in [0, 1)
    private static double hash(long id) {
        // Keeps the top 53 bits of the mixed value and scales them by 2^-53, so equal ids always
        // give equal values.
        long h = id * 0x9E3779B97F4A7C15L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return (h >>> 11) * (1d / (1L << 53));
    }

    public boolean isMesocyclone() {
        return rotation() >= MESOCYCLONE_ROTATION;
    }

    public Tornado tornado() { return tornado; }

    public boolean hasTornado() { return tornado != null; }

    public boolean tornadoSpent() { return tornadoSpent; }

    /**
     * A non-null tornado marks the cell spent. Passing null leaves the flag as it was.
     */
    public void setTornado(Tornado tornado) {
        this.tornado = tornado;
        if (tornado != null) {
            tornadoSpent = true;
        }
    }

    public void setTornadoSpent(boolean spent) { this.tornadoSpent = spent; }

    /**
     * Without a tornado this falls back to the hook point. Either way the result is held inside
     * the storm.
     */
    public void tornadoPosition(double[] out) {
        if (tornado == null) {
            hookPosition(out);
            return;
        }
        tornado.offsetFrom(this, out);
        out[0] += x;
        out[1] += z;
        contain(out);
    }

    /**
     * A zero-radius storm snaps the point to the centre. Otherwise the point is pulled toward the
     * centre by 0.9/d. The hook makes distance non-linear in that scale, so up to four passes are
     * made. For a plain circle, d=1.8 scales by 0.5 and lands at 0.9 in one pass.
     */
    public void contain(double[] out) {
        if (effectiveRadius() <= 0) {
            out[0] = x;
            out[1] = z;
            return;
        }
        double d = normalisedDistance(out[0], out[1]);
        if (d <= CONTAINMENT) {
            return;
        }
        for (int i = 0; i < 4 && d > CONTAINMENT; i++) {
            double scale = CONTAINMENT / d;
            out[0] = x + (out[0] - x) * scale;
            out[1] = z + (out[1] - z) * scale;
            d = normalisedDistance(out[0], out[1]);
        }
    }

    /**
     * The axis is the unit velocity, or +x when nearly still. With peakRadius 100, aspect 1 and
     * motion along +x, the point is (x-55, z+55). It uses `peakRadius`, so `contain` pulls it in
     * as the storm shrinks.
     */
    public void hookPosition(double[] out) {
        double speed = Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
        double axX = speed > 1.0E-6 ? velocityX / speed : 1;
        double axZ = speed > 1.0E-6 ? velocityZ / speed : 0;
        double along = HOOK_ALONG * peakRadius * aspect;
        double across = HOOK_ACROSS * peakRadius / aspect;
        out[0] = x + along * axX - across * axZ;
        out[1] = z + along * axZ + across * axX;
        contain(out);
    }

    public boolean isCyclone() {
        return type == StormType.CYCLONE;
    }

    /**
     * Replaces the current rate rather than adding to it, and clamps it to zero or more.
     */
    public void addLandfallDecay(double decay) {
        this.landfallDecay = Math.max(0d, decay);
    }

    public double landfallDecay() { return landfallDecay; }

    public boolean insideEye(double normalisedDistance) {
        return type == StormType.CYCLONE && normalisedDistance < EYE_FRACTION;
    }

    /**
     * Zero in the eye, rising linearly to full strength at 0.24 and falling to zero at the edge.
     * For example, d=0.62 gives (0.62-0.24)/0.76 = 0.5 of intensity.
     */
    public double cycloneWind(double worldX, double worldZ) {
        if (type != StormType.CYCLONE) {
            return 0;
        }
        double d = normalisedDistance(worldX, worldZ);
        if (d >= 1 || d < EYE_FRACTION) {
            return 0;
        }
        double strength = intensity();
        if (d < EYEWALL_FRACTION) {
            return strength * (d - EYE_FRACTION) / (EYEWALL_FRACTION - EYE_FRACTION);
        }
        return strength * (1 - (d - EYEWALL_FRACTION) / (1 - EYEWALL_FRACTION));
    }

    /**
     * Adds the tangent (-dz, dx)/r and a 0.25 inward pull, then normalises. The sum always has
     * length about 1.03, so the division is safe. The exact centre gives a zero vector.
     */
    public void cycloneWindDirection(double worldX, double worldZ, double[] out) {
        double dx = worldX - x;
        double dz = worldZ - z;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r <= 1.0E-6) {
            out[0] = 0;
            out[1] = 0;
            return;
        }
        double tx = -dz / r;
        double tz = dx / r;
        double inX = -dx / r * CYCLONE_INFLOW;
        double inZ = -dz / r * CYCLONE_INFLOW;
        double vx = tx + inX;
        double vz = tz + inZ;
        double len = Math.sqrt(vx * vx + vz * vz);
        out[0] = vx / len;
        out[1] = vz / len;
    }

    private static final double CYCLONE_INFLOW = 0.25;

    /**
     * Gives 1 for non-cyclones and at the centre. Otherwise it gives a two-armed log-spiral band
     * factor between 0.45 and 1.
     */
    public double spiralAt(double worldX, double worldZ) {
        if (!isCyclone()) {
            return 1;
        }
        double dx = worldX - x;
        double dz = worldZ - z;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r <= 1.0E-6) {
            return 1;
        }
        // Inside 0.2*peakRadius the log term is 0, so banding there depends only on angle. Farther
        // out, the arms wind by 2.2 radians per e-fold of distance.
        double turn = Math.atan2(dz, dx) - Math.log(Math.max(1, r / Math.max(1, peakRadius * 0.2))) * 2.2;
        return 0.45 + 0.55 * (0.5 + 0.5 * Math.cos(turn * 2));
    }

    /**
     * Copies every field, taking the tornado through its own `copy`.
     */
    public StormCell copy() {
        StormCell c = new StormCell(id, type, x, z, peakRadius, velocityX, velocityZ, lifetimeTicks, aspect);
        c.age = age;
        c.supercellPotential = supercellPotential;
        c.tornadoSpent = tornadoSpent;
        c.landfallDecay = landfallDecay;
        c.tornado = tornado == null ? null : tornado.copy();
        return c;
    }

    /**
     * Rotates the offset into along/across axes and divides by the semi-axes, so 1 is the edge.
     * For example, r=100, aspect 2 and a point 150 ahead give 0.75. A zero radius gives
     * `MAX_VALUE`, so a dead storm covers nothing.
     */
    public double normalisedDistance(double worldX, double worldZ) {
        double r = effectiveRadius();
        if (r <= 0) {
            return Double.MAX_VALUE;
        }
        double dx = worldX - x;
        double dz = worldZ - z;
        double speed = Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
        double axX = speed > 1.0E-6 ? velocityX / speed : 1;
        double axZ = speed > 1.0E-6 ? velocityZ / speed : 0;
        double along = dx * axX + dz * axZ;
        double across = -dx * axZ + dz * axX;
        double na = along / (r * aspect);
        double nc = across / (r / aspect);
        double d = Math.sqrt(na * na + nc * nc);
        double hook = hookReach();
        if (hook <= 0 || d <= 1.0E-6) {
            return d;
        }
        // Stretch the rear-right quadrant outward to form the hook
        double rear = Math.max(0d, -na / d);
        double right = Math.max(0d, nc / d);
        double curl = rear * right;
        // This gives 4*(rear*right)^2, which peaks at 1 on the rear-right diagonal. The distance
        // there is divided by 1+hook, pushing the edge out by up to 1.55 times.
        curl *= 4 * curl;
        return d / (1 + hook * curl);
    }

    /**
     * Rises linearly from 0 at rotation 0.6 to 0.55 at rotation 1. For example, rotation 0.8 gives
     * 0.275.
     */
    public double hookReach() {
        double rotation = rotation();
        if (rotation < MESOCYCLONE_ROTATION) {
            return 0;
        }
        double head = (rotation - MESOCYCLONE_ROTATION) / (1 - MESOCYCLONE_ROTATION);
        return HOOK_REACH * Math.min(1d, head);
    }

    /**
     * Writes a row-major 2x2 matrix that maps a world offset to the hook-free normalised
     * along/across pair. A near-zero radius writes a 1e6 scale, so any offset lands far outside.
     */
    public void writeShapeMatrix(float[] out, int offset) {
        double r = effectiveRadius();
        if (r <= 1.0E-6) {
            out[offset] = 1e6f;
            out[offset + 1] = 0;
            out[offset + 2] = 0;
            out[offset + 3] = 1e6f;
            return;
        }
        double speed = Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
        double ax = speed > 1.0E-6 ? velocityX / speed : 1;
        double az = speed > 1.0E-6 ? velocityZ / speed : 0;
        double along = r * aspect;
        double across = r / aspect;
        out[offset] = (float) (ax / along);
        out[offset + 1] = (float) (az / along);
        out[offset + 2] = (float) (-az / across);
        out[offset + 3] = (float) (ax / across);
    }

    /**
     * Non-precipitating types and points outside give 0. Otherwise the result is the life
     * intensity times the profile clamped to [0, 1].
     */
    public double intensityAt(double worldX, double worldZ) {
        if (!type.precipitates()) {
            return 0d;
        }
        double d = normalisedDistance(worldX, worldZ);
        if (d >= 1d) {
            return 0d;
        }
        return intensity() * Math.max(0d, Math.min(1d, radialProfile(d, worldX, worldZ)));
    }

    /**
     * Non-cyclones are flat to 0.8 and then fall linearly to 0 at 1. Cyclones are empty in the
     * eye, ramp up to the eyewall, then fade to 0.35 at the edge, scaled by the spiral bands.
     */
    private double radialProfile(double d, double worldX, double worldZ) {
        if (type != StormType.CYCLONE) {
            return d < 0.8 ? 1d : (1 - d) / 0.2;
        }
        if (d < EYE_FRACTION) {
            return 0;
        }
        if (d < EYEWALL_FRACTION) {
            return (d - EYE_FRACTION) / (EYEWALL_FRACTION - EYE_FRACTION);
        }
        double outer = (d - EYEWALL_FRACTION) / (1 - EYEWALL_FRACTION);
        return (1 - 0.65 * outer) * spiralAt(worldX, worldZ);
    }

    public boolean covers(double worldX, double worldZ) {
        return normalisedDistance(worldX, worldZ) < 1d;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public void rescaleVelocity(double factor) {
        velocityX *= factor;
        velocityZ *= factor;
    }

    @Override
    public String toString() {
        return "StormCell[" + id
                + " " + type
                + " (" + Math.round(x) + "," + Math.round(z) + ")"
                + " r=" + Math.round(effectiveRadius())
                + " " + phase()
                + " " + age + "/" + lifetimeTicks + "]";
    }

    public enum Phase {
        GENESIS, MATURE, DISSIPATING, DEAD
    }
}
