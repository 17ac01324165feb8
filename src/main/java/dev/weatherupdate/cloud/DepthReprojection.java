package dev.weatherupdate.cloud;

/**
 * Converts depth-buffer values between perspective projections with different
 * near/far planes, by way of eye-space distance.
 *
 * <pre>
 *   ndc  = depth * 2 - 1
 *   dist = b / (a - ndc)
 *   ndc' = a' - b' / dist
 *   depth' = (ndc' + 1) / 2
 * </pre>
 */
public final class DepthReprojection {

    private DepthReprojection() {}

    /** The {@code (far+near)/(far-near)} term of the depth mapping. */
    public static double a(double near, double far) {
        // a and b divide by far - near, so equal planes give infinity or NaN.
        return (far + near) / (far - near);
    }

    /** The {@code 2*far*near/(far-near)} term of the depth mapping. */
    public static double b(double near, double far) {
        return 2.0 * far * near / (far - near);
    }

    /**
     * Eye-space distance of a depth value. A non-positive denominator yields
     * +infinity.
     */
    public static double distanceOf(double depth, double near, double far) {
        double ndc = depth * 2.0 - 1.0;
        double denominator = a(near, far) - ndc;
        // With 0 < near < far, a > 1, so any depth in [0, 1] keeps the denominator positive. Only
        // out-of-range depths reach this guard.
        if (denominator <= 0.0) return Double.POSITIVE_INFINITY;
        return b(near, far) / denominator;
    }

    /**
     * Inverse of {@link #distanceOf}, clamped to [0, 1]. Non-positive (or NaN)
     * distance maps to 0, infinite distance to 1.
     */
    public static double depthOf(double z, double near, double far) {
        // !(z > 0) also catches NaN, which a z <= 0 test would let through.
        if (!(z > 0.0)) return 0.0;
        if (Double.isInfinite(z)) return 1.0;
        double ndc = a(near, far) - b(near, far) / z;
        return Math.max(0.0, Math.min(1.0, (ndc + 1.0) * 0.5));
    }

    /** Reprojects one depth value from one projection's planes to another's. */
    public static double reproject(
            double depth,
            double nearFrom, double farFrom,
            double nearTo, double farTo) {
        // Depth 0 is the near plane, at distance near. Reprojected onto a larger near plane, that
        // point lies in front of it and clamps to 0.
        return depthOf(distanceOf(depth, nearFrom, farFrom), nearTo, farTo);
    }
}
