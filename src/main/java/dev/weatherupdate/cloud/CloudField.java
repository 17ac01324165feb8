package dev.weatherupdate.cloud;

/**
 * A source of cloud cover for the sky overlay, queried one cell at a time.
 */
@FunctionalInterface
public interface CloudField {

    /** @return whether the sky is covered at this cell */
    boolean cloudAt(int cellX, int cellZ);

    /**
     * Whether the cell carries solid cloud rather than fair-weather cumulus.
     *
     * <p>Solid cells are drawn regardless of the source mask and at full
     * density. Defaults to {@code false}.
     */
    default boolean solidAt(int cellX, int cellZ) {
        // Plain fields have no solid cells, so all their cloud goes through the source mask.
        return false;
    }

    /**
     * Soft coverage at this cell in [0, 1].
     *
     * <p>Defaults to the binary cloud-or-not.
     */
    default double densityAt(int cellX, int cellZ) {
        // This is exactly 0 or 1. Fields with soft edges override it.
        return cloudAt(cellX, cellZ) ? 1.0 : 0.0;
    }

    /** Covers every cell. */
    CloudField FULL = (x, z) -> true;

    /** Covers no cell. */
    CloudField EMPTY = (x, z) -> false;
}
