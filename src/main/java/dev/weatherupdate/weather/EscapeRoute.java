package dev.weatherupdate.weather;

/**
 * Finds the shortest way from a sheltered cell out to open sky.
 *
 * <p>Breadth-first over a cube of {@code radius} cells around the start, level by
 * level; the first level that reaches sky wins, and within it the exit with the
 * least vertical change, then the one nearest the {@code toward} point.
 */
public final class EscapeRoute {
    /**
     * Both checks take world cell coordinates, not offsets from the start.
     */
    public interface Space {
        boolean passable(int x, int y, int z);

        boolean openToSky(int x, int y, int z);
    }

    /**
     * The two constants carry no cells, so x/y/z throw on them. Routes from a search always have
     * at least two steps, so they never read as sheltered.
     */
    public static final class Route {
        /** Already under the sky. */
        private static final Route EXPOSED = new Route(true, null, 0);
        /** No sky found within radius and budget. */
        private static final Route SHELTERED = new Route(false, null, 0);

        private final boolean exposed;
        /**
         * Flat x,y,z triples. Step 0 is the start and step length()-1 is the sky cell.
         */
        private final int[] cells;
        /** How many steps are in {@link #cells}. */
        private final int length;

        private Route(final boolean exposed, final int[] cells, final int length) {
            this.exposed = exposed;
            this.cells = cells;
            this.length = length;
        }

        public boolean exposed() {
            return this.exposed;
        }

        public boolean sheltered() {
            return !this.exposed && this.length == 0;
        }

        public int length() {
            return this.length;
        }

        public int x(final int step) {
            return this.cells[step * 3];
        }

        public int y(final int step) {
            return this.cells[step * 3 + 1];
        }

        public int z(final int step) {
            return this.cells[step * 3 + 2];
        }
    }

    private final int radius;
    /**
     * span is 2 * radius + 1. With radius 8 that is 17, so each array holds 17^3 = 4913 ints.
     */
    private final int span;
    private final int budget;

    // Reused between calls to avoid allocating per search; stamp/generation marks visited cells.
    private final int[] parent;
    private final int[] stamp;
    private final int[] queue;
    /**
     * Bumped once per search so stamps never need clearing. The shared arrays allow one search at
     * a time per instance.
     */
    private int generation;

    public EscapeRoute(final int radius, final int budget) {
        this.radius = radius;
        this.span = radius * 2 + 1;
        this.budget = budget;
        final int cells = this.span * this.span * this.span;
        this.parent = new int[cells];
        this.stamp = new int[cells];
        this.queue = new int[cells];
    }

    /**
     * {@code height} is the body to fit, in cells: every cell on the route must be
     * passable for that many blocks upward. Among equally short exits the one with
     * the least vertical change wins, then the one nearest {@code toward}.
     */
    public Route find(final Space space, final int x, final int y, final int z,
                      final double towardX, final double towardZ, final int height) {
        // A start already under the sky counts as exposed even if the body would not fit there.
        if (space.openToSky(x, y, z)) return Route.EXPOSED;
        if (!fits(space, x, y, z, height)) return Route.SHELTERED;
        this.generation++;

        // The centre cell: index(0,0,0) = r + r*span + r*span^2.
        final int start = this.index(0, 0, 0);
        this.stamp[start] = this.generation;
        this.parent[start] = -1;
        this.queue[0] = start;
        int head = 0;
        int tail = 1;
        int seen = 1;

        while (head < tail) {
            // Draining exactly one depth per pass lets every exit at the same distance compete
            // before one is returned.
            final int levelEnd = tail;
            int best = -1;
            int bestDrop = Integer.MAX_VALUE;
            double bestFront = Double.MAX_VALUE;
            while (head < levelEnd) {
                final int cell = this.queue[head++];
                final int cx = x + this.dx(cell);
                final int cy = y + this.dy(cell);
                final int cz = z + this.dz(cell);

                // Sky cells end the route and are never expanded further.
                if (space.openToSky(cx, cy, cz)) {
                    // Prefer the least vertical change, then the exit nearest the toward point.
                    final int drop = Math.abs(cy - y);
                    // +0.5 aims at the cell centre. The squared distance is only compared, so no
                    // square root is needed.
                    final double dxWorld = towardX - (cx + 0.5);
                    final double dzWorld = towardZ - (cz + 0.5);
                    final double front = dxWorld * dxWorld + dzWorld * dzWorld;
                    if (drop < bestDrop || (drop == bestDrop && front < bestFront)) {
                        bestDrop = drop;
                        bestFront = front;
                        best = cell;
                    }
                    continue;
                }

                // Stop expanding once the budget of enqueued cells is spent.
                if (seen >= this.budget) continue;
                // The budget is checked once per cell, before its six neighbours. Enqueued cells
                // can therefore exceed the budget by up to five.
                for (int side = 0; side < 6; side++) {
                    final int nx = this.dx(cell) + FACE_X[side];
                    final int ny = this.dy(cell) + FACE_Y[side];
                    final int nz = this.dz(cell) + FACE_Z[side];
                    // The search stays inside the cube of side span around the start.
                    if (Math.abs(nx) > this.radius || Math.abs(ny) > this.radius || Math.abs(nz) > this.radius) continue;
                    final int next = this.index(nx, ny, nz);
                    // Cells are stamped when enqueued, so each joins the queue once. Its parent is
                    // the first discoverer, which lies on a shortest path.
                    if (this.stamp[next] == this.generation) continue;
                    // Cells that fail are left unstamped and may be tested again from another
                    // neighbour.
                    if (!fits(space, x + nx, y + ny, z + nz, height)) continue;
                    this.stamp[next] = this.generation;
                    this.parent[next] = cell;
                    this.queue[tail++] = next;
                    seen++;
                }
            }
            // The search returns only after the whole depth has been drained, so the best exit at
            // that distance wins.
            if (best >= 0) return this.reconstruct(best, x, y, z);
        }
        return Route.SHELTERED;
    }

    private static boolean fits(final Space space, final int x, final int y, final int z, final int height) {
        for (int i = 0; i < height; i++) if (!space.passable(x, y + i, z)) return false;
        return true;
    }

    private static final int[] FACE_X = {1, -1, 0, 0, 0, 0};
    private static final int[] FACE_Y = {0, 0, 1, -1, 0, 0};
    private static final int[] FACE_Z = {0, 0, 0, 0, 1, -1};

    /**
     * The first pass counts steps; the second fills from the back so the start lands at step 0.
     */
    private Route reconstruct(final int goal, final int x, final int y, final int z) {
        int steps = 0;
        for (int cell = goal; cell != -1; cell = this.parent[cell]) steps++;
        final int[] cells = new int[steps * 3];
        int write = steps - 1;
        for (int cell = goal; cell != -1; cell = this.parent[cell]) {
            cells[write * 3] = x + this.dx(cell);
            cells[write * 3 + 1] = y + this.dy(cell);
            cells[write * 3 + 2] = z + this.dz(cell);
            write--;
        }
        return new Route(false, cells, steps);
    }

    private int index(final int dx, final int dy, final int dz) {
        // With radius 1 and span 3, offset (1,0,-1) maps to 2 + 1*3 + 0*9 = 5. dx, dy and dz then
        // turn 5 back into 1, 0 and -1.
        return (dx + this.radius) + (dy + this.radius) * this.span + (dz + this.radius) * this.span * this.span;
    }

    private int dx(final int index) {
        return index % this.span - this.radius;
    }

    private int dy(final int index) {
        return (index / this.span) % this.span - this.radius;
    }

    private int dz(final int index) {
        return index / (this.span * this.span) - this.radius;
    }
}
