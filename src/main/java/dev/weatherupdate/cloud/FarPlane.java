package dev.weatherupdate.cloud;

/**
 * The near and far planes of a perspective projection, read from the two
 * components of its matrix that carry them, and the inverse construction.
 *
 * <p>The matrix stores the planes in {@code [2][2]} and {@code [3][2]}, with
 * {@code [2][2] = (far+near)/(near-far)} and
 * {@code [3][2] = 2*far*near/(near-far)}.
 */
public final class FarPlane {

    private FarPlane() {}

    /** The near plane, or NaN when the result is not finite. */
    public static double nearOf(double m22, double m32) {
        // m22 - 1 = 2far/(near-far), and dividing m32 by it leaves near.
        return finiteOrNaN(m32 / (m22 - 1.0));
    }

    /** The far plane, or NaN when the result is not finite. */
    public static double farOf(double m22, double m32) {
        // m22 + 1 = 2near/(near-far), so the ratio is far. An infinite-far projection has m22 = -1
        // and comes back NaN.
        return finiteOrNaN(m32 / (m22 + 1.0));
    }

    /** The {@code [2][2]} entry for the range {@code [near, far]}. */
    public static double m22For(double near, double far) {
        // These equal -a and -b of DepthReprojection for the same planes.
        return (far + near) / (near - far);
    }

    /** The {@code [3][2]} entry for the range {@code [near, far]}. */
    public static double m32For(double near, double far) {
        return 2.0 * far * near / (near - far);
    }

    /** Whether the two planes describe a real perspective at all. */
    public static boolean describesPerspective(double near, double far) {
        // Also rejects the NaN from nearOf and farOf, since isFinite(NaN) is false.
        return Double.isFinite(near) && Double.isFinite(far) && near > 0.0 && far > near;
    }

    private static double finiteOrNaN(double value) {
        return Double.isFinite(value) ? value : Double.NaN;
    }
}
