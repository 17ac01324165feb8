package dev.weatherupdate.almanac;

/**
 * Paints cloud cover and rain into a 128×128 map colour buffer, then draws range rings over it.
 *
 * <p>The window is centred on a world point, and how many blocks a pixel stands for is the
 * caller's choice. Below {@value #CELL_SIZE} blocks per pixel the sampler is queried once per
 * {@value #CELL_SIZE}-block grid cell and each pixel takes its cell's value; at and above that,
 * every pixel is sampled directly. Outputs stay palette bytes so nothing averages into a colour
 * that does not exist.
 *
 * <p>Colour: where it rains, the kind's ramp at the rain intensity; otherwise heavy or light
 * cloud shade by cover; otherwise the background.
 */
public final class ChartPainter {

    /** Width and height of an item map in pixels. */
    public static final int MAP_SIZE = 128;

    /** One grid cell, in blocks: what the painter asks the sampler for, once per cell. */
    private static final double CELL_SIZE = 12.0;

    /** One intensity ramp of four palette entries, from light to heavy. */
    public record Ramp(byte i1, byte i2, byte i3, byte i4) {
        /**
         * Bands are half-open: 0.25 falls in i2, and anything from 0.75 up takes i4, including
         * values past 1. colourFor calls this only above 0.05 rain, so i1 covers 0.05 up to 0.25.
         */
        byte at(double intensity) {
            if (intensity < 0.25) {
                return i1;
            }
            if (intensity < 0.5) {
                return i2;
            }
            if (intensity < 0.75) {
                return i3;
            }
            return i4;
        }
    }

    /**
     * The palette the painter composes, held as byte entries written straight to the map buffer:
     * the background, two cloud shades, the ring colour and one ramp per precipitation kind.
     */
    public record Palette(byte background, byte cloudLight, byte cloudHeavy, byte ring, Ramp shower, Ramp squall, Ramp thunder) {}

    /** The three precipitation kinds; a pixel's colour is its kind's ramp at its intensity. */
    public enum Kind {
        SHOWER, SQUALL, THUNDER;

        Ramp of(Palette palette) {
            return switch (this) {
                case SHOWER  -> palette.shower();
                case SQUALL  -> palette.squall();
                case THUNDER -> palette.thunder();
            };
        }
    }

    /** Writes cover, rain and kind ordinal at a world point into {@code out[0..2]}. */
    @FunctionalInterface
    public interface Sampler {
        void sample(double worldX, double worldZ, double[] out);
    }

    private ChartPainter() {}

    /**
     * Paints the MAP_SIZE×MAP_SIZE window centred on (centreX, centreZ), at blocksPerPixel blocks
     * per pixel, into out (length MAP_SIZE², row-major), then draws the range rings. Each pixel is
     * sampled at its centre.
     */
    public static void paint(byte[] out, int centreX, int centreZ, int blocksPerPixel, Sampler sampler, Palette palette) {
        if (out.length != MAP_SIZE * MAP_SIZE) {
            throw new IllegalArgumentException("out must be " + (MAP_SIZE * MAP_SIZE) + " long, got " + out.length);
        }
        if (blocksPerPixel <= 0) {
            throw new IllegalArgumentException("blocksPerPixel must be positive, got " + blocksPerPixel);
        }
        // Example: centre (0, 0) at 2 blocks per pixel gives a 256-block window starting at -128,
        // and pixel 0 samples at -127.
        double windowSize = MAP_SIZE * (double) blocksPerPixel;
        double originX = centreX - windowSize / 2.0;
        double originZ = centreZ - windowSize / 2.0;

        // Example: at 4 blocks per pixel the grid is ceil(512 / 12) + 2 = 45 cells a side, which
        // is 2025 samples instead of 16384.
        if (blocksPerPixel < CELL_SIZE) {
            paintViaCellGrid(out, originX, originZ, windowSize, blocksPerPixel, sampler, palette);
        } else {
            paintPerPixel(out, originX, originZ, blocksPerPixel, sampler, palette);
        }
        // Rings go on last so they can check the finished colours and leave precipitation showing.
        drawRangeRings(out, palette);
    }

    /**
     * Samples once per grid cell over the window, with a margin of cells, then colours each
     * pixel from the cell its centre falls in.
     */
    private static void paintViaCellGrid(
        byte[] out, double originX, double originZ, double windowSize,
        int blocksPerPixel, Sampler sampler, Palette palette
    ) {
        // The first cell is floored to the grid and can start before the window, so two extra
        // cells cover the partial cells at the ends.
        int cellGrid = (int) Math.ceil(windowSize / CELL_SIZE) + 2;
        double[] cellCover = new double[cellGrid * cellGrid];
        double[] cellRain = new double[cellGrid * cellGrid];
        byte[] cellKind = new byte[cellGrid * cellGrid];
        int firstCellX = (int) Math.floor(originX / CELL_SIZE);
        int firstCellZ = (int) Math.floor(originZ / CELL_SIZE);
        double[] scratch = new double[3];
        for (int cellZ = 0; cellZ < cellGrid; cellZ++) {
            for (int cellX = 0; cellX < cellGrid; cellX++) {
                double worldX = (firstCellX + cellX + 0.5) * CELL_SIZE;
                double worldZ = (firstCellZ + cellZ + 0.5) * CELL_SIZE;
                sampler.sample(worldX, worldZ, scratch);
                int slot = cellX + cellZ * cellGrid;
                cellCover[slot] = scratch[0];
                cellRain[slot] = scratch[1];
                // A double cast to byte goes through int, so kinds past the byte range wrap before
                // colourFor clamps them.
                cellKind[slot] = (byte) scratch[2];
            }
        }
        for (int row = 0; row < MAP_SIZE; row++) {
            double worldZ = originZ + (row + 0.5) * blocksPerPixel;
            // Clamping keeps rounding at the window edge from indexing outside the grid.
            int cellZ = clamp((int) Math.floor(worldZ / CELL_SIZE) - firstCellZ, cellGrid);
            for (int column = 0; column < MAP_SIZE; column++) {
                double worldX = originX + (column + 0.5) * blocksPerPixel;
                int cellX = clamp((int) Math.floor(worldX / CELL_SIZE) - firstCellX, cellGrid);
                int slot = cellX + cellZ * cellGrid;
                out[column + row * MAP_SIZE] = colourFor(cellCover[slot], cellRain[slot], cellKind[slot], palette);
            }
        }
    }

    /** One sample per pixel, used when a pixel covers at least a whole grid cell. */
    private static void paintPerPixel(byte[] out, double originX, double originZ, int blocksPerPixel, Sampler sampler, Palette palette) {
        double[] scratch = new double[3];
        for (int row = 0; row < MAP_SIZE; row++) {
            double worldZ = originZ + (row + 0.5) * blocksPerPixel;
            for (int column = 0; column < MAP_SIZE; column++) {
                double worldX = originX + (column + 0.5) * blocksPerPixel;
                sampler.sample(worldX, worldZ, scratch);
                out[column + row * MAP_SIZE] = colourFor(scratch[0], scratch[1], (byte) scratch[2], palette);
            }
        }
    }

    private static int clamp(int value, int length) {
        return Math.max(0, Math.min(length - 1, value));
    }

    /** One pixel's colour: a lit ramp where it rains, cloud shade where it covers, else the ground. */
    private static byte colourFor(double cover, double rain, byte kindByte, Palette palette) {
        // Rain of exactly 0.05 counts as dry and falls through to cloud cover.
        if (rain > 0.05) {
            // Out-of-range kinds clamp to the ends: -1 becomes SHOWER and 5 becomes THUNDER.
            Kind kind = Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, kindByte))];
            return kind.of(palette).at(rain);
        }
        // Cover of exactly 0.6 is light cloud, and exactly 0.2 is background.
        if (cover > 0.6) {
            return palette.cloudHeavy();
        }
        if (cover > 0.2) {
            return palette.cloudLight();
        }
        return palette.background();
    }

    /**
     * Draws two dashed range rings around the map centre and a small cross at the centre over the
     * finished painting. Precipitation pixels are left untouched.
     */
    private static void drawRangeRings(byte[] out, Palette palette) {
        // 63.5 is the true middle of pixels 0 to 127, which keeps the rings symmetric. The cross
        // sits on pixel 64.
        double centre = (MAP_SIZE - 1) / 2.0;
        // π/12 is 15°, which gives 24 arcs, 12 of them drawn.
        double dashAngle = Math.PI / 12.0;
        int[] radii = {32, 48};

        for (int radius : radii) {
            // About two steps per pixel of circumference, so the ring has no gaps: 403 steps at
            // radius 32 and 604 at radius 48.
            int steps = (int) Math.ceil(2.0 * Math.PI * radius * 2.0);
            for (int step = 0; step < steps; step++) {
                double theta = 2.0 * Math.PI * step / steps;
                // Every other arc of dashAngle is left blank.
                if (Math.floor(theta / dashAngle) % 2 != 0) {
                    continue;
                }
                int x = (int) Math.round(centre + radius * Math.cos(theta));
                int z = (int) Math.round(centre + radius * Math.sin(theta));
                plotRing(out, x, z, palette);
            }
        }

        // A small cross at the centre.
        int mark = MAP_SIZE / 2;
        for (int offset = -1; offset <= 1; offset++) {
            // The centre pixel is plotted twice, so the cross is five pixels.
            plotRing(out, mark + offset, mark, palette);
            plotRing(out, mark, mark + offset, palette);
        }
    }

    /** Draws one ring pixel unless it is off the map or would cover precipitation. */
    private static void plotRing(byte[] out, int x, int z, Palette palette) {
        if (x < 0 || z < 0 || x >= MAP_SIZE || z >= MAP_SIZE) {
            return;
        }
        int at = x + z * MAP_SIZE;
        // Matching is by byte value. If a ramp shares an entry with the background or a cloud
        // shade, those pixels are spared too.
        if (isPrecipitation(out[at], palette)) {
            return;
        }
        out[at] = palette.ring();
    }

    /** Whether a colour belongs to any of the palette's precipitation ramps. */
    private static boolean isPrecipitation(byte at, Palette palette) {
        return inRamp(at, palette.shower())
            || inRamp(at, palette.squall())
            || inRamp(at, palette.thunder());
    }

    private static boolean inRamp(byte at, Ramp ramp) {
        return at == ramp.i1() || at == ramp.i2() || at == ramp.i3() || at == ramp.i4();
    }
}
