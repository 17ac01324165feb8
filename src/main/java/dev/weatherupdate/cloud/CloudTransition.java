package dev.weatherupdate.cloud;

/**
 * Turns sudden flips in mask occupancy into a gradual change.
 *
 * <p>Each cell keeps its last value and crosses over on its own deadline,
 * jittered deterministically per cell, so a region of the sky changes as
 * scattered cells rather than all at once.
 *
 * <p>Deadlines are absolute, so re-classifying an unchanged cell never pushes
 * it later; a deadline further out than one transition is pulled back in.
 */
public final class CloudTransition {

    /** A cell with no pending flip. */
    private static final long NO_FLIP = Long.MIN_VALUE;

    /**
     * present is the displayed state. flipAt is the absolute tick a pending flip lands, or
     * NO_FLIP.
     */
    private final boolean[] present;
    private final long[] flipAt;
    /**
     * Cleared by reset, so the next apply snaps to its target instead of fading.
     */
    private boolean initialised;

    public CloudTransition(int size) {
        this.present = new boolean[size * size];
        this.flipAt = new long[size * size];
        java.util.Arrays.fill(flipAt, NO_FLIP);
    }

    /**
     * Advances every cell one step toward {@code target}.
     *
     * @param target the freshly computed mask
     * @param tick the current game tick
     * @param transitionTicks ticks a flip is spread over; {@code <= 0} snaps
     *        immediately
     * @param out receives the smoothed occupancy, PRESENT/ABSENT
     */
    public void apply(int[] target, long tick, int transitionTicks, int[] out) {
        if (!initialised) {
            // The first sighting is not a change: show it immediately.
            initialised = true;
            // target and out must match the size * size arrays made in the constructor.
            for (int i = 0; i < target.length; i++) {
                present[i] = CloudMask.isPresent(target[i]);
                out[i] = present[i] ? CloudMask.PRESENT : CloudMask.ABSENT;
            }
            return;
        }

        for (int i = 0; i < target.length; i++) {
            boolean wanted = CloudMask.isPresent(target[i]);
            if (wanted == present[i]) {
                // Settled. Drop any pending flip that would undo it.
                flipAt[i] = NO_FLIP;
            } else if (transitionTicks <= 0) {
                // With no transition the cell flips on this call and no deadline is scheduled.
                present[i] = wanted;
            } else if (flipAt[i] == NO_FLIP) {
                // Example: tick 1000, transitionTicks 40 and a delay of 17 give flipAt 1017. The
                // cell keeps its old value until then.
                flipAt[i] = tick + delayFor(i, transitionTicks);
            } else if (flipAt[i] - tick > transitionTicks) {
                // A deadline further out than one transition is pulled back
                // into a single jittered window from now.
                flipAt[i] = tick + delayFor(i, transitionTicks);
            } else if (tick >= flipAt[i]) {
                // The pull-back branch is tested first. A deadline set under a longer transition
                // is therefore brought into range before it can land here.
                present[i] = wanted;
                flipAt[i] = NO_FLIP;
            }
            // out is written on every step, whether or not the cell changed.
            out[i] = present[i] ? CloudMask.PRESENT : CloudMask.ABSENT;
        }
    }

    /**
     * Drops state when the player moves half a window or more: the displayed
     * patch is then a different patch, with nothing to transition from.
     */
    public void windowMoved(int deltaCellX, int deltaCellZ, int size) {
        if (!initialised) return;
        // Example: size 256 resets on a move of 128 cells or more on either axis. Smaller moves
        // keep state.
        if (Math.abs(deltaCellX) >= size / 2 || Math.abs(deltaCellZ) >= size / 2) {
            reset();
        }
    }

    /**
     * Keeps each cell's state with its content when the texture scrolls.
     *
     * <p>State at {@code (x, z)} moves to {@code (x + dx, z + dz)}, wrapping at
     * the edges, so a pure reposition does not read as a change.
     *
     * <p>Translations of half the square or more leave nothing worth keeping, so
     * they clear, exactly as a window move does.
     */
    public void patternShifted(int deltaTexelsX, int deltaTexelsZ, int size) {
        if (!initialised || (deltaTexelsX == 0 && deltaTexelsZ == 0)) return;
        if (Math.abs(deltaTexelsX) >= size / 2 || Math.abs(deltaTexelsZ) >= size / 2) {
            reset();
            return;
        }
        // Fresh arrays are used because moving in place would overwrite sources not yet read.
        boolean[] movedPresent = new boolean[present.length];
        long[] movedFlipAt = new long[flipAt.length];
        java.util.Arrays.fill(movedFlipAt, NO_FLIP);
        for (int z = 0; z < size; z++) {
            // Each destination pulls from (x - dx, z - dz), so it is written exactly once. For
            // example, dx = 3 moves column 0's state to column 3.
            int from = Math.floorMod(z - deltaTexelsZ, size) * size;
            int to = z * size;
            for (int x = 0; x < size; x++) {
                int src = from + Math.floorMod(x - deltaTexelsX, size);
                movedPresent[to + x] = present[src];
                movedFlipAt[to + x] = flipAt[src];
            }
        }
        System.arraycopy(movedPresent, 0, present, 0, present.length);
        System.arraycopy(movedFlipAt, 0, flipAt, 0, flipAt.length);
    }

    /** How many cells have a pending flip, for diagnostics. */
    public int pendingFlips() {
        int pending = 0;
        for (long deadline : flipAt) {
            if (deadline != NO_FLIP) pending++;
        }
        return pending;
    }

    public void reset() {
        // flipAt is cleared but present is not. The first apply after a reset rebuilds present
        // from its target.
        initialised = false;
        java.util.Arrays.fill(flipAt, NO_FLIP);
    }

    /**
     * The delay of a cell's flip, in [0, transitionTicks): a deterministic hash
     * of the cell index.
     */
    static int delayFor(int index, int transitionTicks) {
        // The int multiplies wrap on overflow, spreading neighbouring indices to unrelated delays.
        // transitionTicks must be positive, which apply ensures before calling.
        int h = index * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        // floorMod, not %: the hash can be negative and the delay must not be.
        return Math.floorMod(h, transitionTicks);
    }
}
