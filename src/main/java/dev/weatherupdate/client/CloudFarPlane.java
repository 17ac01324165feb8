package dev.weatherupdate.client;

import org.joml.Matrix4f;

/**
 * Pushes the cloud projection's far plane out so clouds reach as far as the cloud field is built, instead
 * of being clipped at the camera's far plane.
 */
public final class CloudFarPlane {

    private CloudFarPlane() {}

    /** Factor by which the far plane lands beyond the cloud reach. */
    private static final float MARGIN = 1.3f;

    /** Cap on the far plane; a wider projection than this is left alone. */
    private static final float MAX_FAR = 32768.0f;

    /** The near plane and the far plane from the last {@link #widen}, the far one as widened. */
    public static double[] lastPlanes() {
        // A new array each call, so callers cannot alter the stored planes.
        return new double[] {lastNear, lastFar};
    }

    /**
     * Defaults used until the first perspective projection passes through widen.
     */
    private static double lastNear = 0.05;

    private static double lastFar = 704;

    /**
     * Returns a copy of {@code projection} with its far plane pushed out to the cloud reach, or
     * {@code projection} itself when it is not a perspective projection, already reaches that far, or the
     * reach is past {@link #MAX_FAR}. Never mutates its input.
     */
    public static Matrix4f widen(Matrix4f projection) {
        if (projection == null) return null;
        // In a perspective matrix m22 and m32 hold the depth terms, so near and far can be
        // recovered from these two alone.
        double m22 = projection.m22();
        double m32 = projection.m32();
        double near = dev.weatherupdate.cloud.FarPlane.nearOf(m22, m32);
        double far = dev.weatherupdate.cloud.FarPlane.farOf(m22, m32);
        // Anything that is not a perspective projection is left untouched.
        if (!dev.weatherupdate.cloud.FarPlane.describesPerspective(near, far)) return projection;

        // Recorded before the early returns, so lastPlanes reflects the current projection even
        // when it is not widened.
        lastNear = near;
        lastFar = far;
        // The cloud reach in blocks (12 per cell), with a margin.
        double wanted = CloudReach.cellsForFarView() * dev.weatherupdate.cloud.CloudMask.CELL_SIZE_IN_BLOCKS * MARGIN;

        // Already far enough.
        if (wanted <= far) return projection;

        // Beyond the cap.
        if (wanted > MAX_FAR) return projection;

        lastFar = wanted;
        // Only the two depth terms change; the field of view and aspect stay as they were.
        return new Matrix4f(projection)
                .m22((float) dev.weatherupdate.cloud.FarPlane.m22For(near, wanted))
                .m32((float) dev.weatherupdate.cloud.FarPlane.m32For(near, wanted));
    }
}
