package dev.weatherupdate.cloud;

/**
 * Breaks up swastika shapes in the sky mask.
 *
 * <p>The mask is scanned for the symbol, its mirror image and 2x upscales of
 * both, allowing a few mismatched cells. Each match has its 'X' cells cleared,
 * which breaks the silhouette.
 */
public final class SymbolGuard {

    // '#' and 'X' are cloud, '.' is clear; 'X' cells are cleared on a match.
    private static final String[] SWASTIKA = {"X.#XX", "X.#..", "#####", "..#.X", "XX#.X"};

    /**
     * Order: the 5x5 symbol, its mirror, then both doubled to 10x10.
     */
    private static final Template[] TEMPLATES;

    /** Half-width of the scanned window, in texels. */
    private static final int SCAN_RADIUS = 48;

    static {
        String[] mirrored = mirror(SWASTIKA);
        TEMPLATES = new Template[] {
            parse(SWASTIKA),
            parse(mirrored),
            parse(upscale(SWASTIKA, 2)),
            parse(upscale(mirrored, 2)),
        };
    }

    private SymbolGuard() {}

    private record Template(int width, int height, boolean[] on, boolean[] clear,
            int centreX, int centreY, int tolerance) {}

    /** Scans within {@link #SCAN_RADIUS} of the given centre, wrapping at the edges. */
    public static int scrub(int[] mask, int size, int centreTexelX, int centreTexelZ) {
        return scrub(mask, size, centreTexelX, centreTexelZ, null);
    }

    /**
     * As above, also clearing the broken cells in the parallel soft-coverage
     * {@code density} array when it is non-null.
     *
     * @return the number of matches broken
     */
    public static int scrub(int[] mask, int size, int centreTexelX, int centreTexelZ, byte[] density) {
        int broken = 0;
        // Up to two passes; stop early once a pass finds nothing.
        for (int pass = 0; pass < 2; pass++) {
            // Clearing can complete a new match, because '.' cells want clear sky and tolerance
            // allows near misses. The second pass catches those.
            int found = onePass(mask, size, centreTexelX, centreTexelZ, SCAN_RADIUS, density);
            broken += found;
            if (found == 0) break;
        }
        return broken;
    }

    /** Whole-mask scan around the mask's centre. */
    public static int scrub(int[] mask, int size) {
        int broken = 0;
        for (int pass = 0; pass < 2; pass++) {
            // Centre and radius are both size / 2, so span equals size and every window origin is
            // visited once.
            int found = onePass(mask, size, size / 2, size / 2, size / 2, null);
            broken += found;
            if (found == 0) break;
        }
        return broken;
    }

    private static int onePass(int[] mask, int size, int centreX, int centreZ, int radius,
                               byte[] density) {
        // The span is capped at the mask side so a radius over half the mask cannot visit the same
        // window twice through wrapping.
        int span = Math.min(size, radius * 2);
        int broken = 0;
        for (Template t : TEMPLATES) {
            // Skip templates larger than the mask.
            if (t.width() > size || t.height() > size) continue;
            // Row bases are wrapped once here so the inner loops only add. Example: size 256,
            // centre 10, radius 48 start at row floorMod(-38, 256) = 218.
            int[] rowBase = new int[span + t.height()];
            for (int i = 0; i < rowBase.length; i++) {
                rowBase[i] = Math.floorMod(centreZ - radius + i, size) * size;
            }
            int[] col = new int[span + t.width()];
            for (int i = 0; i < col.length; i++) {
                col[i] = Math.floorMod(centreX - radius + i, size);
            }
            for (int y = 0; y < span; y++) {
                for (int x = 0; x < span; x++) {
                    // Cheap reject: only windows whose centre cell is cloud
                    // are matched in full.
                    if (!CloudMask.isPresent(mask[col[x + t.centreX()] + rowBase[y + t.centreY()]]))
                        continue;
                    // Matches are broken as soon as they are found, so later windows in this pass
                    // see the cleared cells.
                    if (!matches(mask, x, y, t, col, rowBase)) continue;
                    breakIt(mask, x, y, t, col, rowBase, density);
                    broken++;
                }
            }
        }
        return broken;
    }

    /**
     * Whether the window at {@code (ox, oy)} matches the template with at most
     * its tolerance of mismatched cells.
     */
    private static boolean matches(int[] mask, int ox, int oy, Template t, int[] col, int[] rowBase) {
        int mismatches = 0;
        for (int ty = 0; ty < t.height(); ty++) {
            int base = rowBase[oy + ty];
            int row = ty * t.width();
            for (int tx = 0; tx < t.width(); tx++) {
                boolean cloud = CloudMask.isPresent(mask[col[ox + tx] + base]);
                // Mismatches count both ways: cloud where '.' is, and clear sky where '#' or 'X'
                // is. The scan stops once tolerance is exceeded.
                if (cloud != t.on()[row + tx] && ++mismatches > t.tolerance()) return false;
            }
        }
        return true;
    }

    private static void breakIt(int[] mask, int ox, int oy, Template t, int[] col, int[] rowBase,
                                byte[] density) {
        for (int ty = 0; ty < t.height(); ty++) {
            int base = rowBase[oy + ty];
            int row = ty * t.width();
            for (int tx = 0; tx < t.width(); tx++) {
                if (!t.clear()[row + tx]) continue;
                int i = col[ox + tx] + base;
                mask[i] = CloudMask.ABSENT;
                // Density is zeroed at the same indices, so soft coverage stays zero where the
                // mask was cleared.
                if (density != null) density[i] = 0;
            }
        }
    }

    private static Template parse(String[] rows) {
        int height = rows.length;
        int width = rows[0].length();
        boolean[] on = new boolean[width * height];
        boolean[] clear = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            // Every row must share the first row's width because the flat arrays assume a
            // rectangle.
            if (rows[y].length() != width) throw new IllegalArgumentException("ragged template row " + y);
            for (int x = 0; x < width; x++) {
                int i = x + y * width;
                char c = rows[y].charAt(x);
                switch (c) {
                    case '#' -> on[i] = true;
                    case 'X' -> {
                        on[i] = true;
                        clear[i] = true;
                    }
                    case '.' -> {
                    }
                    default -> throw new IllegalArgumentException("bad template char '" + c + "'");
                }
            }
        }
        // Tolerance scales with area: 25 cells gives max(2, 2) = 2 and 100 cells gives 8.
        int tolerance = Math.max(2, (width * height) / 12);
        // The centre cell is cloud in every template: '#' at (2, 2) in 5x5, and the same cell at
        // (5, 5) when doubled. The cheap reject therefore never skips an exact match.
        return new Template(width, height, on, clear, width / 2, height / 2, tolerance);
    }

    private static String[] mirror(String[] rows) {
        String[] out = new String[rows.length];
        for (int y = 0; y < rows.length; y++) out[y] = new StringBuilder(rows[y]).reverse().toString();
        return out;
    }

    private static String[] upscale(String[] rows, int factor) {
        String[] out = new String[rows.length * factor];
        for (int y = 0; y < rows.length; y++) {
            StringBuilder wide = new StringBuilder();
            // Each character repeats factor times across and each row factor times down, so 5x5
            // becomes 10x10 with every cell keeping its role.
            for (int x = 0; x < rows[y].length(); x++) wide.append(String.valueOf(rows[y].charAt(x)).repeat(factor));
            for (int r = 0; r < factor; r++) out[y * factor + r] = wide.toString();
        }
        return out;
    }
}
