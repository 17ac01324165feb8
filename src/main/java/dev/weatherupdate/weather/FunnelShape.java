package dev.weatherupdate.weather;

/**
 * The funnel's profile: horizontal rings from the cloud deck down as far as the
 * tornado has descended, each with its own axis offset and twist.
 */
public final class FunnelShape {
    /** Side length of a field cell, world units. */
    public static final double CELL = 12.0;
    private static final double SLAB = 4.0;
    /** Funnel tilt: lateral drift as a fraction of the column's height. */
    private static final double LEAN = 0.07;
    /** Minimum spacing between rings, world units. */
    private static final double RING_SPACING = 4.0;
    /** Upper limit on rings emitted per funnel. */
    public static final int MAX_RINGS = 96;
    /** Rotation rate, radians/second, at the ring nearest the ground. */
    private static final double VORTEX_SPIN_RATE = 0.42;
    private static final double VORTEX_TOP_SPEED = 0.6;
    /** Radians of extra twist per unit of relative height. */
    private static final double VORTEX_TWIST = 2.6;

    /** One funnel ring: centre, tube radius, cumulative twist, relative height. */
    @FunctionalInterface
    public interface RingSink {
        void ring(double cx, double cz, double y, double radius, double twist, double h);
    }

    private FunnelShape() {}

    /**
     * Lays the vortex into {@code sink}: rings from {@code cloudY} down to the depth
     * the tornado's {@code descent} reaches (a full descent bottoms at {@code groundY}).
     *
     * @return the rings emitted; {@code 0} when there is nothing to draw.
     */
    public static int buildVortex(final Tornado tornado, final double baseX, final double baseZ,
                                  final double groundY, final double cloudY,
                                  final double widthScale, final double seconds, final RingSink sink) {
        // A null tornado draws nothing, and nothing is sent to the sink.
        if (tornado == null) return 0;
        final double top = cloudY;
        final double height = top - groundY;
        if (height <= 1.0) return 0;

        final TornadoScale scale = tornado.scale();
        final double groundRadius = tornado.radius(widthScale) * scale.condensation();
        if (groundRadius <= 0.0) return 0;
        final double topRadius = groundRadius * scale.flare();

        // The funnel reaches down only as far as the tornado has descended.
        final double reachDown = height * Math.max(0.0, Math.min(1.0, tornado.descent()));
        // descent is clamped to 0..1, so values outside that range never push the funnel past the
        // ground or above the cloud.
        if (reachDown <= 0.0) return 0;
        // Spacing is at least 4, and is stretched so reaching bottom never needs more than 96
        // rings. For example, reachDown 200 gives spacing 4 and 51 rings, while 760 gives spacing
        // 8 and 96 rings.
        final double spacing = Math.max(RING_SPACING, reachDown / (MAX_RINGS - 1));
        final int gaps = (int) Math.ceil(reachDown / spacing);

        final double leanPhase = tornado.phase();
        final double lean = height * LEAN * scale.kink();
        int emitted = 0;
        // The loop emits gaps + 1 rings, top to bottom, and never more than MAX_RINGS.
        for (int i = 0; i <= gaps && emitted < MAX_RINGS; i++, emitted++) {
            // The last ring is clamped to the bottom, so it can sit closer than spacing to the one
            // before.
            final double fromTop = Math.min(i * spacing, reachDown);
            final double y = top - fromTop;
            // h runs from 1 at the cloud to 0 at the ground. A partial descent never goes below 1
            // - descent.
            final double h = (y - groundY) / height;
            // The radius is groundRadius at h = 0 and topRadius at h = 1, curved by the taper
            // exponent.
            final double radius = groundRadius + (topRadius - groundRadius) * Math.pow(h, scale.taper());
            // The lean is multiplied by h, so the axis sits exactly on the base at ground level
            // and drifts most near the cloud.
            final double axisX = baseX + Math.sin(h * 2.1 + leanPhase) * lean * h;
            final double axisZ = baseZ + Math.cos(h * 1.7 + leanPhase) * lean * h;
            // Spin slows with height; twist grows with height.
            sink.ring(axisX, axisZ, y, radius, seconds * (VORTEX_SPIN_RATE
                    * (1.0 - 0.4 * h)) + h * VORTEX_TWIST + leanPhase, h);
        }
        // This can be fewer than gaps + 1 only when the MAX_RINGS cap cuts the loop short.
        return emitted;
    }
}
