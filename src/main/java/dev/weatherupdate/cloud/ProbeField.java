package dev.weatherupdate.cloud;

/**
 * Deterministic synthetic cloud fields for testing.
 */
public final class ProbeField {
    private ProbeField() {}

    public static CloudField movingStripes(long tick, int ticksPerStep) {
        // Clamped to at least 1, so a zero or negative step cannot divide by zero. floorDiv keeps
        // negative ticks stepping down.
        int phase = (int) Math.floorDiv(tick, Math.max(1, ticksPerStep));
        // floorDiv keeps every band 16 wide and floorMod its parity at 0 or 1 when x + z + phase is
        // negative.
        return (x, z) -> Math.floorMod(Math.floorDiv(x + z + phase, 16), 2) == 0;
    }

    public static CloudField disc(int centreCellX, int centreCellZ, int radiusCells) {
        // Widened to long so large radii and offsets cannot overflow the squared distance.
        long r2 = (long) radiusCells * radiusCells;
        return (x, z) -> {
            long dx = (long) x - centreCellX;
            long dz = (long) z - centreCellZ;
            return dx * dx + dz * dz <= r2;
        };
    }

    public static CloudField driftingDisc(int originCellX, int originCellZ, int radiusCells,
                                          double cellsPerTickX, double cellsPerTickZ, long tick) {
        int cx = originCellX + (int) Math.floor(cellsPerTickX * tick);
        int cz = originCellZ + (int) Math.floor(cellsPerTickZ * tick);
        return disc(cx, cz, radiusCells);
    }
}
