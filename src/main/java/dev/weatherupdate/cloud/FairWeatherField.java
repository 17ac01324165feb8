package dev.weatherupdate.cloud;

import java.util.Arrays;
import java.util.Random;

/**
 * Scattered fair-weather cumulus from two octaves of seeded noise.
 *
 * <p>Coverage is not applied as a fixed noise cutoff. A sampled value
 * distribution maps the requested fraction to a threshold, so a stronger
 * detail component changes the edge without changing how much cloud exists.
 */
public final class FairWeatherField implements CloudField {
    private static final double BASE_SCALE = 40.0;
    private static final double DETAIL_SCALE = 15.0;
    private static final double DETAIL_WEIGHT = 0.18;
    /** Width of the soft-coverage ramp centred on the threshold. */
    private static final double EDGE_SOFTNESS = 0.3;

    /**
     * Shared by all instances. Each distinct detail weight is sampled at most once.
     */
    private static final java.util.Map<Double, double[]> DISTRIBUTIONS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The feature-level shape of a cloud field.
     *
     * @param featureScale scales every feature; above 1 features grow larger
     * @param detailWeight the share of fine noise over the broad base octave
     * @param stretch      scale of the cross-wind axis before sampling;
     *        1 leaves the field isotropic
     * @param windAngle    heading of the wind axis; irrelevant at stretch 1
     */
    public record Shape(double featureScale, double detailWeight, double stretch, double windAngle) {
        /** The default shape. */
        public static final Shape DEFAULT = new Shape(1.0, DETAIL_WEIGHT, 1.0, 0.0);
    }

    private final long seed;
    private final double threshold;
    private final double offsetX;
    private final double offsetZ;
    private final Shape shape;
    private final double windCos;
    private final double windSin;
    private final double baseScale;
    private final double detailScale;
    private final double detailWeight;
    private final double weightNormaliser;
    /** Whether {@link #stretch} departs from isotropic, hoisted off the per-sample path. */
    private final boolean stretched;
    private final double stretch;

    public FairWeatherField(long seed, double coverage, double offsetX, double offsetZ) {
        this(seed, coverage, offsetX, offsetZ, Shape.DEFAULT);
    }

    public FairWeatherField(long seed, double coverage, double offsetX, double offsetZ, Shape shape) {
        this.seed = seed;
        this.shape = shape;
        // The threshold uses a distribution sampled at featureScale 1 and stretch 1. Only
        // detailWeight from the shape enters it.
        this.threshold = thresholdFor(coverage, shape.detailWeight());
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.windCos = Math.cos(shape.windAngle());
        this.windSin = Math.sin(shape.windAngle());
        this.baseScale = BASE_SCALE * shape.featureScale();
        this.detailScale = DETAIL_SCALE * shape.featureScale();
        this.detailWeight = shape.detailWeight();
        // Divides by the summed octave weights so the mix stays on a single octave's scale. At
        // weight 0.18 this is 1 / 1.18.
        this.weightNormaliser = 1.0 / (1.0 + shape.detailWeight());
        // An exact comparison: only a stretch of exactly 1 skips the rotation.
        this.stretched = shape.stretch() != 1.0;
        this.stretch = shape.stretch();
    }

    @Override
    public boolean cloudAt(int cellX, int cellZ) {
        // Strictly greater, so a value equal to the threshold is clear.
        return rawValue(cellX + offsetX, cellZ + offsetZ) > threshold;
    }

    @Override
    public double densityAt(int cellX, int cellZ) {
        double value = rawValue(cellX + offsetX, cellZ + offsetZ);
        // The ramp is centred on the threshold. With softness 0.3, the threshold gives 0.5,
        // threshold + 0.15 gives 1 and threshold - 0.15 gives 0.
        double t = 0.5 + (value - threshold) / EDGE_SOFTNESS;
        return t <= 0.0 ? 0.0 : Math.min(1.0, t);
    }

    private double rawValue(double x, double z) {
        double sx = x;
        double sz = z;
        if (stretched) {
            // Rotate into the wind frame, scale the cross-wind axis, rotate back.
            double along = x * windCos + z * windSin;
            // Only the cross-wind component is scaled. At windAngle 0 this scales z alone.
            double across = (-x * windSin + z * windCos) * stretch;
            sx = along * windCos - across * windSin;
            sz = along * windSin + across * windCos;
        }
        double base = noise(seed, sx / baseScale, sz / baseScale, 0);
        double detail = noise(seed, sx / detailScale, sz / detailScale, 1);
        return (base + detail * detailWeight) * weightNormaliser;
    }

    private static double thresholdFor(double coverage, double detailWeight) {
        // These return before the distribution is built. No value exceeds MAX_VALUE, and every
        // finite value exceeds -MAX_VALUE.
        if (coverage <= 0.0) return Double.MAX_VALUE;
        if (coverage >= 1.0) return -Double.MAX_VALUE;
        // The value distribution depends only on the detail weight, so it is
        // built once per weight and cached.
        double[] distribution = DISTRIBUTIONS.computeIfAbsent(detailWeight,
                FairWeatherField::buildDistribution);
        // This picks the (1 - coverage) quantile of the sorted samples. Coverage 0.3 gives index
        // (int) (0.7 * 119999) = 83999, leaving about 30% of samples above it.
        int index = (int) ((1.0 - coverage) * (distribution.length - 1));
        return distribution[index];
    }

    private static double[] buildDistribution(double detailWeight) {
        final int samples = 120_000;
        // The probe has coverage 0, so its constructor takes the early return in thresholdFor and
        // never re-enters the cache. Fixed seeds make the table the same on every run.
        FairWeatherField probe = new FairWeatherField(
            0x5A5AA5A5L, 0.0, 0.0, 0.0, new Shape(1.0, detailWeight, 1.0, 0.0));
        double[] values = new double[samples];
        Random random = new Random(0xA5A55A5AL);
        for (int i = 0; i < samples; i++) {
            double x = (random.nextDouble() - 0.5) * 2_000_000.0;
            double z = (random.nextDouble() - 0.5) * 2_000_000.0;
            values[i] = probe.rawValue(x, z);
        }
        Arrays.sort(values);
        return values;
    }

    private static double noise(long seed, double x, double z, int octave) {
        // Delegates to the shared noise core (see CloudNoise).
        return CloudNoise.noise(seed, x, z, octave);
    }
}
