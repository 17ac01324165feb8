package dev.weatherupdate.cloud;

/**
 * The cloud mask as a flat, row-major texture of cell-present flags.
 *
 * <ul>
 *   <li>{@link Probe#PASSTHROUGH} reproduces the source mask.</li>
 *   <li>{@link Probe#STRIPES} draws diagonal bands 16 texels wide.</li>
 *   <li>{@link Probe#DISC} is one centred disc, clipped to the source mask.</li>
 *   <li>{@link Probe#EMPTY} renders nothing.</li>
 * </ul>
 */
public final class CloudMask {

    /** Default side length of the mask, in texels. */
    public static final int DEFAULT_SIZE = 256;

    /** World blocks covered by one mask texel. */
    public static final float CELL_SIZE_IN_BLOCKS = 12.0f;

    /**
     * Opaque white. Any texel with alpha of 10 or more also reads as present, whatever its colour.
     */
    public static final int PRESENT = 0xFFFFFFFF;
    public static final int ABSENT  = 0x00000000;

    /** A synthetic mask pattern. */
    public enum Probe {
        /** Reproduce the source mask exactly. The identity case. */
        PASSTHROUGH,
        /** Diagonal stripes of cloud. */
        STRIPES,
        /** One centred disc. */
        DISC,
        /** No cloud at all. */
        EMPTY
    }

    private CloudMask() {}

    /**
     * Builds a mask with the chosen probe pattern. The source is consulted by
     * {@link Probe#PASSTHROUGH} and {@link Probe#DISC}.
     *
     * @param source the source mask, or {@code null} to treat every texel as present
     */
    public static int[] build(Probe probe, int size, int[] source) {
        // A non-null source must hold at least size * size entries, indexed row-major like the
        // output.
        int[] out = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = x + y * size;
                // A null source makes every texel present, so PASSTHROUGH gives a full mask and
                // DISC an unclipped disc.
                boolean sourcePresent = source == null || isPresent(source[i]);
                int value = switch (probe) {
                    case PASSTHROUGH -> sourcePresent ? PRESENT : ABSENT;
                    // 16-texel diagonal stripes.
                    case STRIPES -> ((x + y) / 16) % 2 == 0 ? PRESENT : ABSENT;
                    // The disc is clipped to the source mask.
                    case DISC -> (inDisc(x, y, size) && sourcePresent) ? PRESENT : ABSENT;
                    case EMPTY -> ABSENT;
                };
                out[i] = value;
            }
        }
        return out;
    }

    private static boolean inDisc(int x, int y, int size) {
        // The centre is at size / 2 on both axes and the radius is a quarter of the side, boundary
        // included. For size 256 that is centre (128, 128) and radius 64.
        double cx = size / 2.0, cy = size / 2.0;
        double radius = size / 4.0;
        double dx = x - cx, dy = y - cy;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * Cell-present rule shared by {@link #build} and {@link CloudTextureWindow}:
     * a texel is present when its alpha is at least 10.
     */
    public static boolean isPresent(int argb) {
        // Only the alpha byte counts. The unsigned shift and mask give 0-255 whatever the sign of
        // argb.
        return ((argb >>> 24) & 0xFF) >= 10;
    }
}
