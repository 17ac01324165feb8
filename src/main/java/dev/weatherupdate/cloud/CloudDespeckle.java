package dev.weatherupdate.cloud;

/**
 * Removes cloud regions too small to read as cloud from a sky mask.
 *
 * <p>The rule is purely geometric: label the present cells (4-connectivity,
 * wrapping at the mask edges), and drop every region of {@code minCells}
 * cells or fewer.
 */
public final class CloudDespeckle {

    private CloudDespeckle() {}

    /**
     * Clears fragments of {@code minCells} or fewer present cells.
     * A {@code null} mask or {@code minCells <= 0} is an exact passthrough — the
     * same array is returned untouched.
     *
     * @param texels     packed {@code 0xAARRGGBB} sky mask, row-major
     * @param size       side length
     * @param minCells   largest fragment still considered noise
     */
    public static int[] apply(int[] texels, int size, int minCells) {
        if (texels == null || minCells <= 0) return texels;
        if (texels.length != size * size) {
            throw new IllegalArgumentException(
                "texels must be " + (size * size) + " long, got " + texels.length);
        }
        // Works on a copy so labelling reads the untouched input. Clearing a small region never
        // changes how a later region connects.
        int[] out = texels.clone();
        boolean[] seen = new boolean[size * size];
        // Holds the current region's cells. It is sized for the whole mask because one region can
        // cover every cell.
        int[] members = new int[size * size];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        for (int start = 0; start < texels.length; start++) {
            if (seen[start] || !CloudMask.isPresent(texels[start])) continue;
            int count = 0;
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                members[count++] = i;
                int x = i % size;
                int y = i / size;
                // Neighbours wrap at the edges: at x = 0 the left neighbour is column size - 1, so
                // a region crossing an edge is counted whole.
                offer(texels, seen, queue, Math.floorMod(x + 1, size) + y * size);
                offer(texels, seen, queue, Math.floorMod(x - 1, size) + y * size);
                offer(texels, seen, queue, x + Math.floorMod(y + 1, size) * size);
                offer(texels, seen, queue, x + Math.floorMod(y - 1, size) * size);
            }
            if (count <= minCells) {
                for (int i = 0; i < count; i++) {
                    out[members[i]] = CloudMask.ABSENT;
                }
            }
        }
        return out;
    }

    /**
     * Cells are marked seen when queued, not when polled, so no cell enters the queue twice.
     */
    private static void offer(int[] texels, boolean[] seen, java.util.ArrayDeque<Integer> queue, int index) {
        if (seen[index] || !CloudMask.isPresent(texels[index])) return;
        seen[index] = true;
        queue.add(index);
    }
}
