package dev.weatherupdate.cloud;

/**
 * The cloud drift advance, in one place.
 *
 * <p>The fair-weather field advances by {@code tick * 0.12 * drift *
 * timeScale} blocks; see {@link #offsetBlocks}. {@link #cells} gives the whole
 * cells of that advance and {@link #subCellBlocks} the remainder.
 */
public final class CloudWind {

    private CloudWind() {}

    /** The fair-weather field's base advance, in blocks per tick, before scaling. */
    private static final double BLOCKS_PER_TICK = 0.12;

    /**
     * The fair-weather field's advance in blocks, unrounded.
     */
    public static double offsetBlocks(long tick, double drift, double timeScale) {
        // Example: tick 1000 with drift 1 and timeScale 1 gives 120 blocks, which is 10 whole
        // cells and 0 blocks left over.
        return tick * BLOCKS_PER_TICK * drift * timeScale;
    }

    /**
     * The whole cells the drift has taken, floored. Jump windows and patches by
     * this and feed the rest ({@link #subCellBlocks}) to anything that moves
     * gradually.
     */
    public static int cells(double offsetBlocks) {
        // Floored, so a drift of -1 block gives cell -1, not 0.
        return (int) Math.floor(offsetBlocks / CloudMask.CELL_SIZE_IN_BLOCKS);
    }

    /**
     * The advance left over after whole cells, in [0, cell blocks). Floored
     * rather than truncated so it stays non-negative for any drift sign.
     */
    public static double subCellBlocks(double offsetBlocks) {
        double cell = CloudMask.CELL_SIZE_IN_BLOCKS;
        // Example: -5 blocks gives -5 - (-1 * 12) = 7.
        return offsetBlocks - Math.floor(offsetBlocks / cell) * cell;
    }
}
