package dev.weatherupdate.weather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Coverage-targeted storm lifecycle simulation.
 *
 * <p>Storm cells are moving bodies with a lifetime. The number of cells kept in
 * the sky follows from the target coverage: a cell's mean covered area is
 * {@code pi * E[r^2] * MEAN_SQUARED_INTENSITY}, so holding the covered fraction
 * at the target needs {@code targetCoverage * domain^2 / area} cells.
 *
 * <p>{@link #step()} applies {@link Tuning#timeScale} internally.
 * {@link #stepClientSide()} is its bookkeeping twin -- tick, advect and removal
 * of dead cells, but no wind drift, no spawning and no random draws.
 */
public final class StormSim {
    /** Mean of the squared intensity profile over a cell's footprint. */
    static final double MEAN_SQUARED_INTENSITY = 0.6933333333333335;
    /**
     * Per mesocyclone per tick at tornadoRate 1 and timeScale 1. 0.0002 gives about one touchdown
     * in 5,000 eligible ticks.
     */
    private static final double TORNADO_CHANCE_PER_TICK = 0.0002;
    /**
     * Per tick for the whole domain. At cycloneRate 1 and timeScale 1, about one roll in 200,000
     * succeeds, and the biome check can still reject it.
     */
    private static final double CYCLONE_CHANCE_PER_TICK = 5e-06;
    private static final double LANDFALL_DECAY = 7.0;
    /**
     * Landfall decay is added only on ticks that are multiples of this, one full LANDFALL_DECAY
     * step per check while over land.
     */
    private static final int LANDFALL_CHECK_INTERVAL = 100;

    /**
     * Not final because fork and replaceCells swap in a generator restored from a saved state.
     */
    private WeatherRandom random;

    private final Tuning tuning;
    private final int domainSize;
    private final BiomeOracle biomes;

    /** All live cells, in insertion order. */
    private final List<StormCell> cells = new ArrayList<>();
    private long tick;
    private long generation;
    private long nextId = 1;
    private double windDirection;
    private double centreX;
    private double centreZ;

    /**
     * @param domainSize side length, in blocks, of the square around the centre
     *                   in which cells are spawned
     */
    public StormSim(long seed, Tuning tuning, int domainSize, BiomeOracle biomes) {
        if (domainSize <= 0) throw new IllegalArgumentException("domainSize must be positive, got " + domainSize);
        this.seed = seed;
        this.random = new WeatherRandom(seed);
        this.tuning = tuning;
        this.domainSize = domainSize;
        this.biomes = biomes;
        // This is the first draw from the seed. fork overwrites both the generator and the wind
        // afterwards.
        this.windDirection = random.nextDouble() * Math.PI * 2;
    }

    /** What the simulation needs to know about the ground under the sky. */
    public interface BiomeOracle {
        /** Whether this biome supports a cell of {@code type} at these world coordinates. */
        boolean allows(StormType type, int x, int z);

        /**
         * Whether the surface under this column is water. Used for cyclone
         * landfall decay and for capping tornadoes that form over water.
         * Defaults to true.
         */
        default boolean isOcean(int blockX, int blockZ) {
            // With this default, every rolled tornado is capped at EF1 and cyclones never take
            // landfall decay.
            return true;
        }

        /**
         * How flat the terrain under this column is, in {@code [0, 1]}: 1 is an
         * open plain. Supercell potential is scaled by this value. An oracle with
         * no real terrain behind it says 1.
         */
        default double flatness(int blockX, int blockZ) {
            return 1;
        }

        /** An oracle that allows any biome (for tests and biome-agnostic placement). */
        BiomeOracle PERMISSIVE = (type, x, z) -> true;
    }

    /**
     * Not final because replaceCells adopts the server's seed.
     */
    private long seed;

    /** The config this sim runs with. */
    public Tuning tuning() {
        return tuning;
    }

    /** The seed the field is generated from. */
    public long seed() {
        return seed;
    }

    public long tick() {
        return tick;
    }

    public long generation() {
        return generation;
    }

    /**
     * This is a view, not a copy. It changes whenever step, replaceCells or clear changes the
     * list.
     */
    private final List<StormCell> cellsView = Collections.unmodifiableList(cells);

    /** Live, unmodifiable view of all cells. */
    public List<StormCell> cells() {
        return cellsView;
    }

    /**
     * An independent copy that continues exactly as this one would: the random
     * stream position, tick counters, next id, wind, centre and copies of every
     * cell are carried over.
     */
    public StormSim fork() {
        // The constructor draws a wind direction from a fresh generator. Both are overwritten
        // below, so the twin's stream matches this one exactly.
        StormSim twin = new StormSim(seed, tuning, domainSize, biomes);
        twin.random = WeatherRandom.restoredFrom(random.state());
        twin.tick = tick;
        twin.generation = generation;
        twin.nextId = nextId;
        twin.windDirection = windDirection;
        twin.centreX = centreX;
        twin.centreZ = centreZ;
        twin.cells.clear();
        for (StormCell c : cells) twin.cells.add(c.copy());
        return twin;
    }

    public double windDirection() {
        return windDirection;
    }

    /** Anchor the population around (x, z). */
    public void setCentre(double x, double z) {
        this.centreX = x;
        this.centreZ = z;
    }

    /**
     * Fast-forward from empty to roughly mature coverage: about two mean
     * lifetimes of steps, capped at 200,000.
     */
    public void warmUp(double centreX, double centreZ) {
        setCentre(centreX, centreZ);
        // At timeScale 1 the weighted mean lifetime is about 5,397 ticks, so this runs about
        // 10,795 steps. At timeScale 0.01 it would be about 1,079,460 and is capped. The 0.01
        // floor keeps a zero or negative timeScale from dividing by zero.
        int ticks = (int) Math.min(200_000, meanLifetime() * 2.0 / Math.max(0.01, tuning.timeScale));
        for (int i = 0; i < ticks; i++) step();
    }

    /**
     * Advances one tick for client-side presentation only: ages and advects the
     * cells by the same {@code timeScale} the server steps by, and drops cells
     * that have died. Nothing is spawned and no random values are drawn.
     */
    public void stepClientSide() {
        tick++;
        double dt = tuning.timeScale;
        // There is no far-outside culling here, so a cell the server culled stays until it dies or
        // the next replaceCells. generation is left unchanged.
        for (StormCell cell : cells) cell.advect(dt);
        cells.removeIf(StormCell::isDead);
    }

    /** The generator's exact position, for network resync. */
    public long randomState() {
        return random.state();
    }

    /**
     * Replaces the cells, seed, tick, wind and random state with a
     * server-provided resync state and bumps the generation.
     */
    public void replaceCells(Collection<StormCell> snapshot, long seed, long serverTick,
                             double wind, long randomState) {
        cells.clear();
        // Snapshot cells are adopted as given, not copied. Centre and nextId keep their current
        // values.
        cells.addAll(snapshot);
        this.seed = seed;
        tick = serverTick;
        windDirection = wind;
        random = WeatherRandom.restoredFrom(randomState);
        // Bumped so anything keyed on generation sees the replacement as a change.
        generation++;
    }

    /** Advances one tick: cells advect and age, severe weather is rolled, and new cells spawn. */
    public void step() {
        // Draws happen in a fixed order: wind, tornado rolls, the spawn roll, then the cyclone
        // roll. A fork reproduces the same weather only while this order holds. The wind turns at
        // most 0.00035 radians per tick.
        tick++;
        generation++;
        // Slow random walk of the prevailing wind.
        windDirection += (random.nextDouble() - 0.5) * 2.0 * 0.00035;

        double dt = tuning.timeScale;
        for (StormCell cell : cells) cell.advect(dt);
        // Culling runs before severe weather, so dead or far-off cells roll no tornadoes.
        cells.removeIf(cell -> cell.isDead() || isFarOutside(cell));
        // This runs before spawning, so cells born this tick get their first tornado roll next
        // tick.
        updateSevereWeather(dt);

        maybeSpawn();
        maybeSpawnCyclone();
    }

    private void updateSevereWeather(double dt) {
        for (int i = 0; i < cells.size(); i++) {
            StormCell cell = cells.get(i);

            // tick is already incremented here, so the first check falls on tick 100. A cell over
            // water adds zero decay.
            if (cell.isCyclone() && tick % LANDFALL_CHECK_INTERVAL == 0) {
                boolean overWater = biomes.isOcean((int) cell.x(), (int) cell.z());
                cell.addLandfallDecay(overWater ? 0.0 : LANDFALL_DECAY);
            }

            // A cell carries at most one tornado, and a spent cell never forms another.
            if (cell.hasTornado() || cell.tornadoSpent()) continue;
            if (!cell.isMesocyclone() || tuning.tornadoRate <= 0) continue;
            // The draw happens only for cells that pass the checks above, so the number of draws
            // per tick depends on the cell population.
            if (random.nextDouble() >= TORNADO_CHANCE_PER_TICK * tuning.tornadoRate * dt) continue;

            dropTornado(cell);
        }
    }

    private void dropTornado(StormCell cell) {
        double rotation = cell.rotation();
        TornadoScale scale = TornadoScale.roll(random.nextDouble(), rotation);

        boolean overWater = biomes.isOcean((int) cell.x(), (int) cell.z());
        // This relies on TornadoScale's declaration order: any scale ranked above EF1 becomes EF1
        // over water.
        if (overWater && scale.ordinal() > TornadoScale.EF1.ordinal()) {
            scale = TornadoScale.EF1;
        }

        double remaining = cell.lifetimeTicks() - cell.age();
        // The column gets at most 90% of the cell's remaining life and at least one tick. Example:
        // lifetime 8,000 and age 6,000 leave 2,000, capping the column at 1,800.
        int lifetime = (int) Math.max(1.0, Math.min(scale.lifetimeTicks(), remaining * 0.9));
        cell.setTornado(new Tornado(scale, lifetime, overWater, random.nextDouble() * Math.PI * 2));
    }

    /**
     * Rolls a cyclone somewhere in the domain, scaled by {@link Tuning#cycloneRate}
     * and {@link Tuning#timeScale}; it only forms where the biome oracle allows it.
     */
    private void maybeSpawnCyclone() {
        if (tuning.cycloneRate <= 0) return;
        if (random.nextDouble() >= CYCLONE_CHANCE_PER_TICK * tuning.cycloneRate * tuning.timeScale) return;

        double half = domainSize / 2.0;
        double x = centreX + (random.nextDouble() * 2 - 1) * half;
        double z = centreZ + (random.nextDouble() * 2 - 1) * half;
        // A refused spot drops this tick's cyclone, and its three draws are already spent.
        if (!biomes.allows(StormType.CYCLONE, (int) x, (int) z)) return;

        cells.add(newCell(StormType.CYCLONE, x, z));
    }

    /**
     * The cell count that would cover {@link Tuning#targetCoverage targetCoverage}
     * of the domain, given the mean cell size the type mix produces.
     */
    double targetCellCount() {
        // At size 1 the weighted mean radius is about 692 blocks, so a cell covers about 1.04
        // million block² on average. An 8,192-block domain at targetCoverage 0.3 then asks for
        // about 19 cells.
        double meanRadius = meanPeakRadius() * tuning.stormSizeScale;
        double meanCoveredArea = Math.PI * meanRadius * meanRadius * MEAN_SQUARED_INTENSITY;
        double domainArea = (double) domainSize * domainSize;
        return tuning.targetCoverage * domainArea / meanCoveredArea;
    }

    /** Extra distance beyond the domain edge at which cells are culled. */
    private static final double CULL_MARGIN = 2048.0;

    /** Whether a cell has drifted beyond the domain edge plus {@link #CULL_MARGIN} from the centre. */
    private boolean isFarOutside(StormCell cell) {
        // Each axis is checked on its own, so the cull region is a square. With domainSize 8,192 a
        // cell is dropped once it is more than 6,144 blocks from the centre on either axis.
        double half = domainSize / 2.0 + CULL_MARGIN;
        return Math.abs(cell.x() - centreX) > half || Math.abs(cell.z() - centreZ) > half;
    }

    /** Counts cells toward the coverage target, excluding cyclones, which spawn on their own roll. */
    private int weightedCellCount() {
        int n = 0;
        for (int i = 0, s = cells.size(); i < s; i++) {
            // Each squall segment counts as one cell, so a single squall line can push the count
            // over target at once.
            if (!cells.get(i).isCyclone()) n++;
        }
        return n;
    }

    /** Spawns a cell with a probability proportional to how far the count is below target. */
    private void maybeSpawn() {
        double deficit = targetCellCount() - weightedCellCount();
        if (deficit <= 0) return;
        // Example: a deficit of 10 over a 5,397-tick mean lifetime gives about 0.0019 per tick at
        // timeScale 1. Above 1 it spawns every tick, but still picks at most one type per tick.
        double perTick = deficit / meanLifetime() * tuning.timeScale;
        if (random.nextDouble() < perTick) spawn();
    }

    private void spawn() {
        StormType type = pickType();
        double half = domainSize / 2.0;
        double x = centreX + (random.nextDouble() * 2 - 1) * half;
        double z = centreZ + (random.nextDouble() * 2 - 1) * half;
        // A gated type at a refused spot loses this tick's spawn, with no retry.
        if (type.isBiomeGated() && !biomes.allows(type, (int) x, (int) z)) return;
        if (type == StormType.SQUALL_SEGMENT) {
            spawnSquallLine(x, z);
            return;
        }
        cells.add(newCell(type, x, z));
    }

    /** Spawns 3 to 6 squall segments in a slightly bowed line across the wind. */
    private void spawnSquallLine(double x, double z) {
        // Spacing uses the unscaled minimum diameter, 1,190 blocks, whatever stormSizeScale is.
        // With 4 segments they sit at -1,785, -595, 595 and 1,785 across the wind, each nudged up
        // to ±238 along it.
        int segments = 3 + random.nextInt(4);
        double perpendicular = windDirection + Math.PI / 2;
        double spacing = StormType.SQUALL_SEGMENT.minDiameter() * 0.85;
        for (int i = 0; i < segments; i++) {
            double offset = (i - (segments - 1) / 2.0) * spacing;
            double bow = (random.nextDouble() - 0.5) * spacing * 0.4;
            double sx = x + Math.cos(perpendicular) * offset + Math.cos(windDirection) * bow;
            double sz = z + Math.sin(perpendicular) * offset + Math.sin(windDirection) * bow;
            cells.add(newCell(StormType.SQUALL_SEGMENT, sx, sz));
        }
    }

    private static double meanPeakRadius() {
        double sum = 0;
        for (StormType t : StormType.values()) {
            // (min + max) / 4 is the type's mean radius, weighted by spawn share. The result is a
            // mean only while the weights sum to 1.
            sum += t.weight() * (t.minDiameter() + t.maxDiameter()) / 4.0;
        }
        return sum;
    }

    private static double meanLifetime() {
        double sum = 0;
        for (StormType t : StormType.values()) {
            // This is the weighted midpoint lifetime, about 5,397 ticks with the current weights.
            sum += t.weight() * (t.minLifetimeTicks() + t.maxLifetimeTicks()) / 2.0;
        }
        return sum;
    }

    /** The strongest single cell's intensity at one point, and that cell's type. */
    public WeatherSample sample(double worldX, double worldZ) {
        double best = 0;
        StormType bestType = null;
        for (StormCell cell : cells) {
            double intensity = cell.intensityAt(worldX, worldZ);
            // On equal intensity, the earlier cell in insertion order wins.
            if (intensity > best) {
                best = intensity;
                bestType = cell.type();
            }
        }
        // bestType is null only here, so a non-clear sample always has a type.
        if (best <= 0) return WeatherSample.CLEAR;
        return new WeatherSample(best, bestType);
    }

    /**
     * Cells currently carrying a tornado.
     *
     * <p>Returns an immutable empty list when there are none. Do not mutate the result.
     */
    public java.util.List<StormCell> tornadoCells() {
        java.util.List<StormCell> out = null;
        for (int i = 0, s = cells.size(); i < s; i++) {
            StormCell cell = cells.get(i);
            if (!cell.hasTornado()) continue;
            // No list is allocated when no cell has a tornado. The result is a new list on each
            // call, not a live view.
            if (out == null) out = new ArrayList<>(2);
            out.add(cell);
        }
        return out == null ? java.util.List.of() : out;
    }

    /**
     * The heaviest hail at one point, 0 where no hail cell stands: each hail
     * cell's hail intensity times its own intensity here, maximised over cells.
     */
    public double hailAt(double worldX, double worldZ) {
        double best = 0;
        for (int i = 0, s = cells.size(); i < s; i++) {
            StormCell cell = cells.get(i);
            // Skip cells without hail before evaluating the more expensive field.
            double hail = cell.hailIntensity();
            if (hail <= 0) continue;
            double intensity = cell.intensityAt(worldX, worldZ);
            if (intensity <= 0) continue;
            best = Math.max(best, hail * intensity);
        }
        return best;
    }

    /** Whether a mesocyclone cell centre lies within {@code radius} of (x, z). */
    public boolean mesocycloneWithin(double worldX, double worldZ, double radius) {
        double r2 = radius * radius;
        for (int i = 0, s = cells.size(); i < s; i++) {
            StormCell cell = cells.get(i);
            // Distance is measured to the cell centre, not its edge. A centre exactly at radius
            // counts.
            if (!cell.isMesocyclone()) continue;
            double dx = cell.x() - worldX;
            double dz = cell.z() - worldZ;
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    /** Whether a touched-down tornado sits within {@code radius} of (x, z). */
    public boolean tornadoWithin(double worldX, double worldZ, double radius) {
        return tornadoWithin(worldX, worldZ, radius, 0);
    }

    /**
     * Whether a tornado sits within {@code radius} of (x, z) that is on the
     * ground or will touch down within {@code leadTicks}.
     */
    public boolean tornadoWithin(double worldX, double worldZ, double radius, int leadTicks) {
        double r2 = radius * radius;
        // One scratch array is reused for every cell's tornado position.
        double[] at = new double[2];
        for (int i = 0, s = cells.size(); i < s; i++) {
            StormCell cell = cells.get(i);
            if (!cell.hasTornado()) continue;
            // With leadTicks 0, only columns reporting zero ticks to touchdown pass: those on the
            // ground and those climbing back at the end of life.
            if (cell.tornado().ticksUntilTouchdown() > leadTicks) continue;
            cell.tornadoPosition(at);
            double dx = at[0] - worldX;
            double dz = at[1] - worldZ;
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    /** Whether any cell covers this column. */
    public boolean cloudAt(double worldX, double worldZ) {
        for (StormCell cell : cells) {
            if (cell.covers(worldX, worldZ)) return true;
        }
        return false;
    }

    /**
     * Applies a new {@code size} and rescales every existing cell in place by the
     * ratio of new to old size, so the change takes effect immediately.
     */
    public void applySizeScale(double scale) {
        double previous = tuning.stormSizeScale;
        tuning.set("size", scale);
        // The factor is read from tuning after set, so it follows whatever value was stored. A
        // previous size of 0 or less leaves cells untouched.
        double factor = previous <= 0 ? 1.0 : tuning.stormSizeScale / previous;
        for (StormCell cell : cells) cell.rescale(factor);
    }

    /**
     * Applies a new {@code speed} and rescales the velocity of every existing
     * cell by the ratio of new to old speed.
     */
    public void applySpeedScale(double scale) {
        double previous = tuning.stormSpeedScale;
        tuning.set("speed", scale);
        // Unlike size, a previous speed of 0 or less zeroes every existing velocity.
        double factor = previous <= 0 ? 0.0 : tuning.stormSpeedScale / previous;
        for (StormCell cell : cells) cell.rescaleVelocity(factor);
    }

    /** Adds an already-built cell as is. */
    public void addCell(StormCell cell) {
        // The cell keeps its own id, and nextId is not advanced.
        cells.add(cell);
    }

    /**
     * Places a cell of {@code type} at (x, z) and ages it by a quarter of its
     * lifetime, without changing its resulting position.
     */
    public StormCell spawnAt(StormType type, double x, double z) {
        // This consumes random draws like any spawn but skips the biome check.
        StormCell cell = newCell(type, x, z);
        // Age the cell by a quarter of its life, then move it back by the same
        // number of ticks so it stays at the requested position.
        int target = (int) (cell.lifetimeTicks() * 0.25);
        for (int i = 0; i < target; i++) cell.advect();
        cell.advectOnly(-target);
        cells.add(cell);
        return cell;
    }

    /**
     * Spawns a mature thunderstorm carrying a tornado of the given scale, placed
     * so that the tornado column stands at (x, z).
     */
    public StormCell spawnTornado(double x, double z, TornadoScale scale) {
        StormCell cell = newCell(StormType.THUNDERSTORM, x, z);
        cell.setSupercellPotential(1.0);
        cell.setAge(cell.lifetimeTicks() * 0.5);
        double remaining = cell.lifetimeTicks() - cell.age();
        // Same cap as dropTornado: at half life this is at most 45% of the cell's lifetime. This
        // tornado is never a waterspout and is never capped at EF1.
        int lifetime = (int) Math.max(1.0, Math.min(scale.lifetimeTicks(), remaining * 0.9));
        Tornado funnel = new Tornado(scale, lifetime, false, random.nextDouble() * Math.PI * 2);
        cell.setTornado(funnel);
        // The tornado stands offset from the cell centre; shift the cell by that
        // offset so the column lands on the requested point.
        double[] offset = new double[2];
        cell.tornado().offsetFrom(cell, offset);
        // The offset is taken at tornado age 0 and the cell's current heading. The column wanders
        // away from the point as it ages.
        cell.moveTo(x - offset[0], z - offset[1]);
        cells.add(cell);
        return cell;
    }

    private StormCell newCell(StormType type, double x, double z) {
        // Draw order is diameter, lifetime, heading, speed, aspect, then the supercell roll and
        // strength. This order fixes which cells a seed yields. Cyclones skip the aspect draw.
        double diameter = (type.minDiameter() + random.nextDouble() * (type.maxDiameter() - type.minDiameter()))
                * tuning.stormSizeScale;
        int lifetime = type.minLifetimeTicks()
                + random.nextInt(type.maxLifetimeTicks() - type.minLifetimeTicks() + 1);
        // Heading lies within ±0.3 radians of the wind, and speed is 80% to 120% of the type's
        // base.
        double heading = windDirection + (random.nextDouble() - 0.5) * 0.6;
        double speed = type.speedBlocksPerTick()
                * (0.8 + random.nextDouble() * 0.4)
                * tuning.stormSpeedScale;
        // Cyclones stay round; other types are elongated by the tuning.
        double aspect = type == StormType.CYCLONE
                ? 1.0 : tuning.elongation * (0.85 + random.nextDouble() * 0.3);
        StormCell cell = new StormCell(nextId++, type, x, z, diameter / 2, Math.cos(heading) * speed, Math.sin(heading) * speed, lifetime, aspect);

        if (type.canRotate()) {
            double roll = random.nextDouble();
            // Strength is drawn even when the roll fails, so every thunderstorm consumes the same
            // number of draws.
            double strength = random.nextDouble();
            // Supercell chance scales with the tornado rate and terrain flatness;
            // potential lies in [0.35, 1].
            double terrain = biomes.flatness((int) x, (int) z);
            // Example: tornadoRate 1 on fully flat ground gives a 10% supercell chance, and
            // flatness 0.5 halves it.
            if (roll < 0.1 * tuning.tornadoRate * terrain) {
                cell.setSupercellPotential(0.35 + strength * 0.65);
            }
        }
        return cell;
    }

    /** Picks a type by weight. */
    private StormType pickType() {
        double roll = random.nextDouble();
        double acc = 0;
        for (StormType t : StormType.values()) {
            acc += t.weight();
            // Types are walked in declaration order, so reordering StormType changes the type a
            // given roll yields.
            if (roll < acc) return t;
        }
        // Reached only when the roll is at or above the weight sum, for example through rounding.
        return StormType.SHOWER;
    }

    /** The storm cell whose edge is nearest a point, or null if there are none. */
    public StormCell nearest(double x, double z) {
        StormCell best = null;
        double bestDistance = Double.MAX_VALUE;
        for (StormCell cell : cells) {
            double d = distanceToEdge(cell, x, z);
            if (d < bestDistance) {
                bestDistance = d;
                best = cell;
            }
        }
        return best;
    }

    /** Up to {@code limit} cells nearest a point, nearest first. */
    public List<StormCell> nearestCells(double x, double z, int limit) {
        List<StormCell> sorted = new ArrayList<>(cells);
        sorted.sort((a, b) -> Double.compare(distanceToEdge(a, x, z), distanceToEdge(b, x, z)));
        // The sublist is backed by the sorted copy, not by the sim. A negative limit makes subList
        // throw.
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    /** A cell's distance to a point, measured to its edge; negative means the point is inside it. */
    public static double distanceToEdge(StormCell cell, double x, double z) {
        double dx = cell.x() - x;
        double dz = cell.z() - z;
        // A point exactly on the edge gives 0.
        return Math.sqrt(dx * dx + dz * dz) - cell.effectiveRadius();
    }

    /** Removes all cells. */
    public void clear() {
        cells.clear();
    }
}
