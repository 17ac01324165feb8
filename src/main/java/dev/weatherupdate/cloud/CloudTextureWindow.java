package dev.weatherupdate.cloud;

/**
 * Lays a world-anchored cloud field out as a wrapping sky texture centred on
 * the player.
 *
 * <p>Each texel maps to the world cell nearest the anchor that wraps onto it,
 * so a cell keeps its texel while the window moves.
 */
public final class CloudTextureWindow {

    private CloudTextureWindow() {}

    /**
     * Fills {@code out} with the window centred on the player, packed
     * {@code 0xAARRGGBB}.
     *
     * @param playerCellX the player's enclosing cell in world X
     * @param playerCellZ the player's enclosing cell in world Z
     * @param scrollCells whole cells the pattern is shifted along X
     * @param source a mask that gates non-solid cloud, or {@code null} for none
     */
    public static void build(CloudField field, int size,
            int playerCellX, int playerCellZ, int scrollCells,
            int[] source, int[] out) {
        build(field, size, playerCellX, playerCellZ, scrollCells, source, 0, 0, out);
    }

    /**
     * {@link #build} with an offset applied to the world cell before the source
     * mask is sampled.
     */
    public static void build(CloudField field, int size,
            int playerCellX, int playerCellZ, int scrollCells,
            int[] source, int sourceOffsetX, int sourceOffsetZ, int[] out) {
        build(field, size, playerCellX, playerCellZ, scrollCells,
                source, sourceOffsetX, sourceOffsetZ, out, null);
    }

    /**
     * {@link #build} with optional soft coverage rendered alongside.
     *
     * <p>{@code density}, when non-null, receives one byte per texel, [0, 255].
     * Solid cloud is density 1; other cells take the field's density where the
     * source mask allows it and 0 elsewhere. The symbol guard clears both arrays.
     */
    public static void build(CloudField field, int size,
            int playerCellX, int playerCellZ, int scrollCells,
            int[] source, int sourceOffsetX, int sourceOffsetZ, int[] out, byte[] density) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive, got " + size);
        }
        if (out.length != size * size) {
            throw new IllegalArgumentException("out must be " + (size * size) + " long, got " + out.length);
        }
        if (source != null && source.length != size * size) {
            throw new IllegalArgumentException("source must be " + (size * size) + " long, got " + source.length);
        }
        if (density != null && density.length != size * size) {
            throw new IllegalArgumentException("density must be " + (size * size) + " long, got " + density.length);
        }

        // Scroll is folded into the X anchor only, so scrolling changes which world cells are
        // shown along X and never along Z.
        int anchorX = playerCellX + scrollCells;
        // Column cells depend only on tx, so they are computed once rather than per row.
        int[] cellXForTexel = new int[size];
        for (int tx = 0; tx < size; tx++) {
            cellXForTexel[tx] = worldCellForTexel(tx, anchorX, size);
        }
        for (int tz = 0; tz < size; tz++) {
            int cellZ = worldCellForTexel(tz, playerCellZ, size);
            int rowBase = tz * size;
            // The source mask is indexed by world cell plus offset, wrapped. It therefore tiles
            // the world with period size and stays fixed as the window moves.
            int maskRow = Math.floorMod(cellZ + sourceOffsetZ, size) * size;
            for (int tx = 0; tx < size; tx++) {
                int i = rowBase + tx;
                int cellX = cellXForTexel[tx];
                int maskIndex = maskRow + Math.floorMod(cellX + sourceOffsetX, size);
                // Solid cells ignore the source mask; other cloud must also be
                // present in it.
                boolean solid = field.solidAt(cellX, cellZ);
                boolean masked = source == null || CloudMask.isPresent(source[maskIndex]);
                boolean present = solid || (field.cloudAt(cellX, cellZ) && masked);
                out[i] = present ? CloudMask.PRESENT : CloudMask.ABSENT;
                if (density != null) {
                    double d = solid ? 1.0
                            : (masked ? field.densityAt(cellX, cellZ) : 0.0);
                    // d is clamped to [0, 1] before scaling, so 0.5 becomes round(127.5) = 128.
                    // Bytes are signed, so values above 127 read back negative unless masked with
                    // 0xFF.
                    density[i] = (byte) Math.round(Math.max(0.0, Math.min(1.0, d)) * 255.0);
                }
            }
        }
        // This runs after the whole texture is filled, so templates see finished neighbours. It is
        // centred on the texels the anchor cells wrap onto.
        SymbolGuard.scrub(out, size,
                Math.floorMod(anchorX, size), Math.floorMod(playerCellZ, size), density);
    }

    /**
     * The world cell shown at {@code texel} in a wrapping texture anchored at
     * {@code playerCell}: the cell within half a window of the anchor that
     * wraps onto this texel.
     */
    static int worldCellForTexel(int texel, int playerCell, int size) {
        // Example: size 256 and playerCell 300 put the anchor at texel 44. Texel 40 gives delta -4
        // and cell 296. Texel 200 gives delta 156, centred -100, and cell 200.
        int delta = texel - Math.floorMod(playerCell, size);
        int half = size / 2;
        int centred = Math.floorMod(delta + half, size) - half;
        return playerCell + centred;
    }
}
