/*
 * Decides which cloud grid cells hold storm cloud, layered over a fair-weather field, so `cloudAt`
 * is true when either has cloud. Live storm cells are gathered once per simulation generation,
 * rejected cheaply by a bounding box, and then tested against a noise-warped normalised distance.
 * The draw offset shifts x, and deck settings drop storms that have too few decks and widen the
 * shape by a flare factor. Neighbourhood cover fractions sit in a small cache keyed by generation,
 * which is cleared whenever the offset or deck changes.
 */
package dev.weatherupdate.weather;

import dev.weatherupdate.cloud.CloudField;
import dev.weatherupdate.cloud.CloudMask;
import dev.weatherupdate.cloud.CloudNoise;

import java.util.Arrays;
import java.util.List;

public final class StormCloudField implements CloudField {

    public static final double CLOUD_OVERHANG = 1.12;

    private static final double EDGE_SCALE    = 5.0;
    private static final double BODY_SCALE    = 16.0;

    private static final double WARP_SCALE = 34.0;
    /**
     * Warp noise is centred and doubled, so for noise in [0, 1] it shifts t by up to ±0.30.
     */
    private static final double WARP_STRENGTH = 0.30;

    /**
     * Cells with body noise at or below this are never solid, which leaves holes even in the core.
     */
    private static final double BODY_HOLE_THRESHOLD = 0.14;

    private static final double SOLID_CORE = 0.55;

    /**
     * A reach of 3 gives a 7x7 block of 49 cells for cover.
     */
    private static final int NEIGHBOURHOOD_CELLS = 3;
    /**
     * A direct-mapped cache where one slot holds one cell, and a colliding cell overwrites it.
     */
    private static final int CACHE_SLOTS = 32;

    private final StormSim sim;
    private final CloudField fairWeather;

    private double drawOffsetBlocks;

    /**
     * Clears the cover cache, because cached fractions were sampled at the old offset.
     */
    public void setDrawOffset(double blocks) {
        drawOffsetBlocks = blocks;
        java.util.Arrays.fill(cacheStamp, Long.MIN_VALUE);
    }

    public double drawOffset() { return drawOffsetBlocks; }

    private static final int NO_DECK = -1;
    /**
     * A rank of -1 means no deck filter and a flare of 1.
     */
    private int deckRank = NO_DECK;
    private int deckCount = 1;
    private double deckFlare = 1.0;

    /**
     * Resets `boundsGeneration` so the active list is rebuilt with the new filter and flare, and
     * clears the cover cache for the same reason.
     */
    public void setDeck(int altitudeRank, int decksDrawn) {
        deckRank = altitudeRank;
        deckCount = Math.max(1, decksDrawn);
        deckFlare = altitudeRank < 0 ? 1.0 : StormTower.flare(altitudeRank);
        boundsGeneration = Long.MIN_VALUE;
        java.util.Arrays.fill(cacheStamp, Long.MIN_VALUE);
    }

    public void clearDeck() { setDeck(NO_DECK, 1); }

    private final int[] cacheX = new int[CACHE_SLOTS];
    private final int[] cacheZ = new int[CACHE_SLOTS];
    private final long[] cacheStamp = new long[CACHE_SLOTS];
    private final double[] cacheValue = new double[CACHE_SLOTS];

    public StormCloudField(StormSim sim, CloudField fairWeather) {
        this.sim = sim;
        this.fairWeather = fairWeather;
        java.util.Arrays.fill(cacheStamp, Long.MIN_VALUE);
    }

    public boolean stormCloudAtWorld(double worldX, double worldZ) {
        double cell = CloudMask.CELL_SIZE_IN_BLOCKS;
        int cellX = (int) Math.floor((worldX + drawOffsetBlocks) / cell);
        int cellZ = (int) Math.floor(worldZ / cell);
        return solidAt(cellX, cellZ);
    }

    public double stormCloudCoverAtWorld(double worldX, double worldZ) {
        double cell = CloudMask.CELL_SIZE_IN_BLOCKS;
        int cellX = (int) Math.floor((worldX + drawOffsetBlocks) / cell);
        int cellZ = (int) Math.floor(worldZ / cell);
        return coverAtCell(cellX, cellZ);
    }

    private double coverAtCell(int centreX, int centreZ) {
        long stamp = sim.generation();
        // `floorMod` keeps the slot non-negative for negative cells. For example, (1, 0) maps to
        // 31 and (-1, 0) to 1.
        int slot = Math.floorMod(centreX * 31 + centreZ * 131, CACHE_SLOTS);
        // A hit needs the same generation and the same coordinates. Any simulation step therefore
        // invalidates every slot.
        if (cacheStamp[slot] == stamp && cacheX[slot] == centreX && cacheZ[slot] == centreZ) {
            return cacheValue[slot];
        }

        int covered = 0;
        int total = 0;
        for (int dz = -NEIGHBOURHOOD_CELLS; dz <= NEIGHBOURHOOD_CELLS; dz++) {
            for (int dx = -NEIGHBOURHOOD_CELLS; dx <= NEIGHBOURHOOD_CELLS; dx++) {
                total++;
                if (solidAt(centreX + dx, centreZ + dz)) {
                    covered++;
                }
            }
        }
        // For example, 12 solid cells out of 49 give about 0.245.
        double cover = (double) covered / total;

        cacheX[slot] = centreX;
        cacheZ[slot] = centreZ;
        cacheStamp[slot] = stamp;
        cacheValue[slot] = cover;
        return cover;
    }

    @Override
    public boolean cloudAt(int cellX, int cellZ) {
        return fairWeather.cloudAt(cellX, cellZ) || solidAt(cellX, cellZ);
    }

    private long boundsGeneration = Long.MIN_VALUE;
    private StormCell[] activeCells = new StormCell[0];
    private double[] activeX = new double[0];
    private double[] activeZ = new double[0];
    private double[] activeReach = new double[0];
    private int activeCount;

    /**
     * Rebuilds only when the generation changes. The arrays only grow, so `activeCount`, not the
     * array length, bounds the valid entries.
     */
    private void refreshActiveCells() {
        long generation = sim.generation();
        if (generation == boundsGeneration) {
            return;
        }
        boundsGeneration = generation;
        List<StormCell> cells = sim.cells();
        if (activeCells.length < cells.size()) {
            activeCells = new StormCell[cells.size()];
            activeX = new double[cells.size()];
            activeZ = new double[cells.size()];
            activeReach = new double[cells.size()];
        }
        double overhang = sim.tuning().cloudOverhang;
        activeCount = 0;
        for (int i = 0; i < cells.size(); i++) {
            StormCell cell = cells.get(i);
            double radius = cell.effectiveRadius();
            if (radius <= 0.0) {
                continue;
            }
            // With 2 decks drawn and a type of 3 decks, the limit is 2, so ranks 0 and 1 draw this
            // storm and rank 2 skips it.
            if (deckRank >= 0 && deckRank >= Math.min(deckCount, StormTower.decks(cell.type()))) {
                continue;
            }
            activeCells[activeCount] = cell;
            activeX[activeCount] = cell.x();
            activeZ[activeCount] = cell.z();
            // Long semi-axis times overhang and flare, times the same 1.3 used as the cut-off on t
            // below.
            activeReach[activeCount] = radius * cell.aspect() * overhang * deckFlare * 1.3;
            activeCount++;
        }
    }

    @Override
    public boolean solidAt(int cellX, int cellZ) {
        double cell = CloudMask.CELL_SIZE_IN_BLOCKS;
        // Uses the cell centre in world space, undoing the offset added in `stormCloudAtWorld`.
        double worldX = (cellX + 0.5) * cell - drawOffsetBlocks;
        double worldZ = (cellZ + 0.5) * cell;
        refreshActiveCells();
        double overhang = sim.tuning().cloudOverhang;
        for (int i = 0; i < activeCount; i++) {
            // Cheap bounding-box reject before the full shape test
            if (Math.abs(worldX - activeX[i]) > activeReach[i]
                    || Math.abs(worldZ - activeZ[i]) > activeReach[i]) {
                continue;
            }
            StormCell storm = activeCells[i];
            // Dividing by overhang*flare widens the cloud. For example, overhang 1.12, flare 1 and
            // a normalised distance of 0.56 give t=0.5.
            double t = storm.normalisedDistance(worldX, worldZ) / (overhang * deckFlare);
            if (t >= 1.3) {
                continue;
            }
            long seed = storm.id() * 0x9E3779B97F4A7C15L;
            double bodyNoise = CloudNoise.value(seed, cellX, cellZ, BODY_SCALE, 1);
            double warp = (CloudNoise.value(seed, cellX, cellZ, WARP_SCALE, 2) - 0.5)
                    * 2.0 * WARP_STRENGTH;
            t -= warp;
            // The eye test uses the warped, scaled t, so a cyclone's cloud hole is ragged and
            // grows with overhang.
            if (t >= 1.0 || storm.insideEye(t)) {
                continue;
            }
            double solidCore = sim.tuning().solidCore;
            if (t < solidCore && bodyNoise > BODY_HOLE_THRESHOLD) {
                return true;
            }
            double edgeNoise = CloudNoise.value(seed, cellX, cellZ, EDGE_SCALE, 0);
            // Depth is 1 at the core edge and 0 at the rim. With core 0.5, t 0.75 and body noise
            // 0.6, depth is 0.5 and density 0.41, which is solid only where edge noise is below
            // about 0.456.
            double depth = (1.0 - t) / Math.max(1e-6, 1.0 - solidCore);
            double body = 0.55 + 0.45 * bodyNoise;
            double density = depth * body;
            if (storm.isCyclone()) {
                density *= storm.spiralAt(worldX, worldZ);
            }
            if (density > edgeNoise * 0.9 && bodyNoise > BODY_HOLE_THRESHOLD) {
                return true;
            }
        }
        return false;
    }
}
