package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.cloud.CloudDespeckle;
import dev.weatherupdate.cloud.CloudField;
import dev.weatherupdate.cloud.CloudMask;
import dev.weatherupdate.cloud.CloudTextureWindow;
import dev.weatherupdate.cloud.CloudTransition;
import dev.weatherupdate.cloud.CloudWind;
import dev.weatherupdate.cloud.FairWeatherField;
import dev.weatherupdate.cloud.ProbeField;
import dev.weatherupdate.weather.StormCloudField;
import dev.weatherupdate.weather.StormSim;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * Builds the cloud texture out of the storm sim and pushes it onto the sky.
 *
 * <p>The pipeline:
 * <ol>
 *   <li>{@link CloudTextureWindow} bakes one camera-anchored window of the field per deck.</li>
 *   <li>{@link CloudTransition} crossfades changes to the base deck, both the field reshaping
 *       and the window stepping under the camera.</li>
 *   <li>The backend uploads each deck, and the result is mirrored into the shader density
 *       texture.</li>
 * </ol>
 *
 * <p>{@link #tick} drives it from the camera on the client tick.
 */
public final class CloudController {

    /** The side length of the texture window. */
    private final int size;

    private final CloudBackend backend;

    private int[] sourcePattern;

    /** The source pattern with specks removed, one per despeckle threshold in use. Keyed by the
     *  scaled threshold; recomputed on pack reload or when the despeckle scale changes. */
    private final Map<Integer, int[]> despeckledPatterns = new HashMap<>();
    private CloudField field = CloudField.FULL;

    private long tick;

    /** Last regenerated window, in 12-block cells. */
    private int lastCellX = Integer.MIN_VALUE;
    private int lastCellZ = Integer.MIN_VALUE;
    private long lastFieldVersion = -1L;
    /** Bumped whenever the field is set, so {@link #tick} notices a new field. */
    private long fieldVersion;

    /** Probe mode steps its stripe phase every this many client ticks. */
    private static final int PROBE_TICKS_PER_STEP = 4;

    /** Refresh the storm field only every this many sim ticks. */
    private static final int SIM_REGEN_INTERVAL = 10;

    /** Floor on client ticks between regens. */
    private static final int MIN_REGEN_INTERVAL = 4;

    /** The {@link #tick tick} of the last regeneration, for the {@link #MIN_REGEN_INTERVAL} floor. */
    private long lastRegenTick = Long.MIN_VALUE;

    /** The storm simulation's domain, in blocks. */
    private static final int SIM_DOMAIN = 16_000;

    /** The share of the simulation domain the storm field should hold, whatever its size. */
    private static final double TARGET_COVERAGE = 0.18;

    /** Probe mode: replaces the wrapped field with moving stripes. */
    private boolean probeMode = false;
    private int lastProbePhase = Integer.MIN_VALUE;

    private final StormSim sim;
    private final StormCloudField stormField;
    private final CloudTransition transition;

    private NativeImage[] layerImages = new NativeImage[0];

    /** The density texture the shader cloud path reads, one plane per layer. */
    private final CloudShaderTexture shaderTexture;

    /** Density bytes of the current window; reused across rebuilds. */
    private byte[] densityBuffer;

    /** How many shader layers the previous upload filled, so layers dropped since get
     *  cleared -- a density plane left from the previous configuration would go on being drawn under
     *  the current one. */
    private int shaderLayers;
    @SuppressWarnings("unused")
    private static final double FAIR_WEATHER_COVERAGE = 0.4;
    @SuppressWarnings("unused")
    private static final double FAIR_WEATHER_DRIFT = 0.01;

    private long textureHash;
    private long fieldHash;

    public CloudController(CloudBackend backend, int size, StormSim sim) {
        this.backend = backend;
        this.size = size;
        this.sim = sim;
        this.transition = new CloudTransition(size);
        this.stormField = new StormCloudField(sim, this::fairWeatherAt);
        this.shaderTexture = new CloudShaderTexture(size);
        this.densityBuffer = new byte[size * size];
    }

    /** The noise seed the fair-weather field is drawn from, kept distinct from the storm's seed. */
    private long fairWeatherSeed() {
        // XOR with a fixed nonzero constant always yields a different value, so the fair-weather
        // noise never shares the storm's seed.
        return sim.seed() ^ 0x5DEECE66DL;
    }

    /** How far the wind has carried the clouds, in blocks, from the sim's tick, drift and time scale. */
    private double windOffsetBlocks() {
        return CloudWind.offsetBlocks(sim.tick(), sim.tuning().cloudDrift, sim.tuning().timeScale);
    }

    /** The fair-weather answer at a cell, carried along by the wind drift. */
    private boolean fairWeatherAt(int cellX, int cellZ) {
        // Recomputed on every call, so the answer follows the sim's current tick.
        double drift = CloudWind.cells(windOffsetBlocks());
        return new FairWeatherField(
                        fairWeatherSeed(), sim.tuning().fairWeatherCoverage, drift, 0)
                .cloudAt(cellX, cellZ);
    }

    /** Picks a backend (Sodium's, when it is loaded) and builds the controller, logging the choice. */
    public static CloudController create(StormSim sim) {
        var sodium = SodiumCloudBackend.createIfPresent();
        CloudBackend chosen = sodium != null ? sodium : new VanillaCloudBackend();
        WeatherUpdate.LOGGER.info("Cloud backend: {}", chosen.name());
        // 256 is also the size clouds.png must have; any other size is read as no mask.
        return new CloudController(chosen, CloudMask.DEFAULT_SIZE, sim);
    }

    /** Direct the next upload at deck {@code layer} (0 = the base layer). */
    public void selectLayer(int layer) {
        backend.selectLayer(layer);
    }

    /** How many layers the current configuration needs, clamped to what the backend can address. */
    public int activeLayerCount() {
        int wanted = CloudLayers.count(sim.tuning().cloudLayers);
        return backend.supportsLayers() ? wanted : 1;
    }

    /** Whether the backend can draw more than one layer. */
    public boolean supportsLayers() {
        return backend.supportsLayers();
    }

    /** Content hash of the base layer's uploaded texture. */
    public long textureHash() {
        return textureHash;
    }

    /** Content hash of the base layer's field window before the crossfade. */
    public long fieldHash() {
        return fieldHash;
    }

    /** Texels still inside a crossfade. */
    public int pendingFlips() {
        return transition.pendingFlips();
    }

    private static long hash(int[] texels) {
        long h = 0xcbf29ce484222325L;
        for (int texel : texels) {
            h = (h ^ texel) * 0x100000001b3L;
        }
        return h;
    }

    /** The storm simulation's domain, in blocks. */
    public static int simDomain() {
        return SIM_DOMAIN;
    }

    /** The storm field's target cloud cover, as a share of the domain. */
    public static double targetCoverage() {
        return TARGET_COVERAGE;
    }

    /** The per-layer shader density texture (read after {@link #tick}). */
    public CloudShaderTexture shaderTexture() {
        return shaderTexture;
    }

    /** The side length of the texture window. */
    public int textureSize() {
        return size;
    }

    /** The wrapped storm field. */
    public StormCloudField stormField() {
        return stormField;
    }

    /** Names the chosen backend. */
    public String backendName() {
        return backend.name();
    }

    /** Swap in a different field (a probe pattern, or back to {@link StormCloudField}). */
    public void setField(CloudField field) {
        this.field = field;
        this.fieldVersion++;
    }

    /** Toggles probe mode (moving test stripes). */
    public void setProbeMode(boolean probeMode) {
        this.probeMode = probeMode;
    }

    /** Rebuilds the window when the camera has moved a cell or the field has changed. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (mc.level == null || camera == null) return;

        tick++;
        // Apply a change to the despeckle scale so the next regeneration bakes with the new mask.
        if (sim.tuning().cloudDespeckle != despeckledAtScale) {
            // despeckledAtScale starts as NaN, which is unequal to every value, so this also runs
            // on the first tick.
            rebuildDespeckledPatterns();
            // The MIN_VALUE sentinel forces the next check to regenerate and skips the regen
            // throttle.
            lastCellX = Integer.MIN_VALUE;
            lastCellZ = Integer.MIN_VALUE;
        }
        // Refresh the storm field every SIM_REGEN_INTERVAL sim ticks; regens themselves are held
        // to at most one per MIN_REGEN_INTERVAL client ticks below.
        if (!probeMode && sim.tick() % SIM_REGEN_INTERVAL == 0) {
            // setField bumps fieldVersion even for the same field, which is what makes the next
            // check regenerate.
            setField(stormField);
        }
        if (probeMode) {
            // Example: ticks 0-3 give phase 0 and ticks 4-7 give phase 1, so stripes are replaced
            // once per step, not every tick.
            int phase = (int) Math.floorDiv(tick, PROBE_TICKS_PER_STEP);
            if (phase != lastProbePhase) {
                lastProbePhase = phase;
                setField(ProbeField.movingStripes(tick, PROBE_TICKS_PER_STEP));
            }
        }
        // floor before floorDiv keeps negative positions in the right cell: x = -0.5 goes to -1
        // and then cell -1, and x = 23.9 goes to cell 1.
        int cellX = Math.floorDiv((int) Math.floor(camera.getX()), 12);
        int cellZ = Math.floorDiv((int) Math.floor(camera.getZ()), 12);
        if (cellX == lastCellX && cellZ == lastCellZ && fieldVersion == lastFieldVersion) return;

        // Hold off if too soon since the last regen.
        if (lastCellX != Integer.MIN_VALUE && tick - lastRegenTick < MIN_REGEN_INTERVAL) {
            // Returning leaves lastCell* and lastFieldVersion unchanged, so the pending change is
            // retried on a later tick. The MIN_VALUE guard lets the first build, a reload or a
            // despeckle change through at once. It also keeps the initial Long.MIN_VALUE
            // lastRegenTick out of a subtraction that would overflow.
            return;
        }
        lastRegenTick = tick;
        boolean movedCell = cellX != lastCellX || cellZ != lastCellZ;
        lastCellX = cellX;
        lastCellZ = cellZ;
        lastFieldVersion = fieldVersion;

        regenerate(cellX, cellZ, movedCell);
    }

    /** Wall-clock nanoseconds the last window build took. */
    private long lastRegenNanos;

    /** The slowest {@link #lastRegenNanos} since the start of the session or the last
     *  {@link #resetRegenStats}. */
    private long worstRegenNanos;

    public long lastRegenNanos() {
        return lastRegenNanos;
    }

    public long worstRegenNanos() {
        return worstRegenNanos;
    }

    public void resetRegenStats() {
        worstRegenNanos = 0;
    }

    /** Layers 1..n-1 are refreshed round-robin, one per regeneration; this is the next one. */
    private int nextExtraLayer = 1;

    /** The cell each deck's map was last baked around. */
    private int[] layerBuiltCellX = new int[0];
    private int[] layerBuiltCellZ = new int[0];

    /** The drift, in cells, each deck was last baked at. */
    private int[] layerBuiltDrift = new int[0];

    /** Rebuild an extra deck once the camera has moved this many cells (dx + dz) from where it
     *  was baked. */
    private static final int EXTRA_DECK_STALE_CELLS = 4;

    /** The wind drift of deck {@code layer}, in cells, scaled by its
     *  {@link CloudLayers.Layer#scrollScale scroll scale}. */
    private int driftCellsFor(int layer) {
        return CloudWind.cells(windOffsetBlocks() * CloudLayers.layer(layer).scrollScale());
    }

    /** The drift deck {@code layer} was last baked at, or the current drift when there is no
     *  baked record for it. */
    public int builtDriftCells(int layer) {
        // Before the first build the arrays are empty. A negative layer falls back to the base
        // deck's drift.
        if (layer < 0 || layer >= layerBuiltDrift.length || layerBuiltCellX.length == 0) {
            return driftCellsFor(Math.max(0, layer));
        }
        return layerBuiltDrift[layer];
    }

    private void regenerate(int cellX, int cellZ, boolean movedCell) {
        long startedAt = System.nanoTime();
        // The count can change between regens as tuning changes; ensureImages then reallocates and
        // resets every deck's build record.
        int layers = activeLayerCount();
        ensureImages(layers);

        boolean[] rebuild = new boolean[layers];
        rebuild[0] = true;
        if (layers > 1) {
            // Round-robin refresh of the extras, plus any deck the camera has moved too far from.
            if (nextExtraLayer >= layers) nextExtraLayer = 1;
            rebuild[nextExtraLayer] = true;
            nextExtraLayer++;
            for (int layer = 1; layer < layers; layer++) {
                // Never-built decks hold MIN_VALUE / 4, so these differences exceed the threshold
                // without overflowing int, which a plain MIN_VALUE would do.
                int dx = Math.abs(cellX - layerBuiltCellX[layer]);
                int dz = Math.abs(cellZ - layerBuiltCellZ[layer]);
                if (dx + dz >= EXTRA_DECK_STALE_CELLS) rebuild[layer] = true;
            }
        }
        if (movedCell && layers == 1) rebuild[0] = true;

        // Each deck's rank in height order.
        int[] rankOfLayer = new int[layers];
        int[] byHeight = CloudLayers.drawOrder(layers);
        // This inverts the permutation: byHeight {2, 0, 1} gives rankOfLayer {1, 2, 0}.
        for (int rank = 0; rank < byHeight.length; rank++) rankOfLayer[byHeight[rank]] = rank;

        // One texel array and one densityBuffer serve every deck in turn. Each deck's results are
        // handed to the shader texture and image before the next deck's build overwrites them.
        int[] texels = new int[size * size];
        for (int layer = 0; layer < layers; layer++) {
            if (!rebuild[layer]) continue;
            CloudLayers.Layer profile = CloudLayers.layer(layer);
            if (layers > 1) stormField.setDeck(rankOfLayer[layer], layers);
            // Each deck drifts at its own fraction of the wind; the draw offset is the part of the
            // drift below one whole cell.
            int driftCells = driftCellsFor(layer);
            // Example: 30 blocks of drift counted as 2 whole cells leaves a draw offset of 30 - 24
            // = 6 blocks.
            stormField.setDrawOffset(windOffsetBlocks() * profile.scrollScale()
                    - driftCells * CloudMask.CELL_SIZE_IN_BLOCKS);
            // The extra decks are the field with their own fair-weather cover added; the base deck
            // is the field as given.
            CloudField layerField = layer == 0 ? field : thinned(field, profile, layer, driftCells);
            // Offset each deck's mask so the decks' clearings don't line up.
            int maskShiftX = layer * 97;
            // Deck 0 is unshifted; deck 2, for instance, reads the mask shifted by 194 and 122.
            int maskShiftZ = layer * 61;
            CloudTextureWindow.build(
                    layerField, size, cellX, cellZ, 0, maskFor(profile), maskShiftX, maskShiftZ, texels, densityBuffer);
            if (layer == 0) {
                // A deck never built still holds the MIN_VALUE / 4 marker; there is no previous
                // window to crossfade from.
                if (layerBuiltCellX[0] != Integer.MIN_VALUE / 4) {
                    // The window move and drift shift are reported before apply, so they take
                    // effect in the same rebuild.
                    transition.windowMoved(cellX - layerBuiltCellX[0], cellZ - layerBuiltCellZ[0], size);
                    // Drift between rebuilds shifts the pattern just as camera movement does.
                    int driftDelta = driftCells - layerBuiltDrift[0];
                    // The sign is flipped: the pattern moves opposite to the growth in drift
                    // cells.
                    if (driftDelta != 0) transition.patternShifted(-driftDelta, 0, size);
                }
                // fieldHash is taken before the crossfade and textureHash after it.
                fieldHash = hash(texels);
                // Input and output are the same array, so the crossfade overwrites the built
                // texels in place.
                transition.apply(texels, sim.tick(), (int) sim.tuning().transitionTicks, texels);
                textureHash = hash(texels);
                // Mirror the crossfaded texture into the shader density: masked texels are empty,
                // present ones at least half density.
                for (int i = 0; i < texels.length; i++) {
                    boolean present = CloudMask.isPresent(texels[i]);
                    // Masking to 0xFF reads the byte unsigned; signed, every value from 0x80 up
                    // would compare below 0x80.
                    int d = densityBuffer[i] & 0xFF;
                    if (!present) densityBuffer[i] = 0; // a masked hole: no coverage
                    else if (d < 0x80) densityBuffer[i] = (byte) 0x80; // present: at least half density
                }
            }
            shaderTexture.setLayer(layer, densityBuffer);
            NativeImage target = layerImages[layer];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    target.setPixelRGBA(x, y, texels[x + y * size]);
                }
            }
            // With the interface's default upload, only deck 0 reaches the screen.
            backend.upload(layer, target);
            layerBuiltCellX[layer] = cellX;
            layerBuiltCellZ[layer] = cellZ;
            layerBuiltDrift[layer] = driftCells;
        }
        // Leave the base deck selected for the next render.
        backend.selectLayer(0);
        stormField.clearDeck();
        // stormField is shared by every deck, so the last deck's deck setting and offset are
        // undone here, back to the base deck's fractional drift.
        stormField.setDrawOffset(windOffsetBlocks() - driftCellsFor(0) * CloudMask.CELL_SIZE_IN_BLOCKS);
        // Clear density planes left from a configuration with more layers.
        for (int layer = layers; layer < shaderLayers; layer++) shaderTexture.clearLayer(layer);
        shaderLayers = layers;
        shaderTexture.upload();
        lastRegenNanos = System.nanoTime() - startedAt;
        worstRegenNanos = Math.max(worstRegenNanos, lastRegenNanos);
    }

    /**
     * A deck's own sky: its own fair-weather field, plus the base field's solid cells. The solid
     * channel is delegated untouched.
     */
    private CloudField thinned(CloudField base, CloudLayers.Layer profile, int layer, int driftCells) {
        // Each deck rolls its own fair-weather field from its own seed.
        long layerSeed = fairWeatherSeed() + layer * 0x9E3779B97F4A7C15L;
        double wind = sim.windDirection();
        double drift = driftCells;
        FairWeatherField own = new FairWeatherField(
                layerSeed,
                sim.tuning().fairWeatherCoverage * profile.coverageScale(),
                drift,
                0,
                // the deck's shape rides the profile; the wind is the storm's.
                new FairWeatherField.Shape(
                        profile.featureScale(), profile.detailWeight(),
                        profile.stretch(), wind));
        return new CloudField() {
            @Override
            public boolean cloudAt(int x, int z) {
                // Solid cells of the base field appear on every deck, whatever the deck's own
                // cover.
                return own.cloudAt(x, z) || base.solidAt(x, z);
            }

            @Override
            public boolean solidAt(int x, int z) {
                return base.solidAt(x, z);
            }
        };
    }

    /** Allocates one image per layer when the layer count changes, and resets each deck's build
     *  record. */
    private void ensureImages(int layers) {
        // Images are reallocated only when the count changes. The old native images are closed
        // first, as dropping the array alone would not release them.
        if (layerImages.length == layers) return;
        for (NativeImage old : layerImages) {
            if (old != null) old.close();
        }
        layerImages = new NativeImage[layers];
        for (int i = 0; i < layers; i++) {
            layerImages[i] = new NativeImage(NativeImage.Format.RGBA, size, size, false);
        }
        layerBuiltCellX = new int[layers];
        layerBuiltCellZ = new int[layers];
        Arrays.fill(layerBuiltCellX, Integer.MIN_VALUE / 4);
        Arrays.fill(layerBuiltCellZ, Integer.MIN_VALUE / 4);
        layerBuiltDrift = new int[layers];
        // A new deck's drift starts at the current drift, so its first later rebuild sees no
        // spurious drift jump.
        for (int i = 0; i < layers; i++) layerBuiltDrift[i] = driftCellsFor(i);
    }

    /** The despeckled pattern for this deck's scaled threshold. Null pattern passes through
     *  unmasked. */
    private int[] maskFor(CloudLayers.Layer profile) {
        int threshold = scaledThreshold(profile.maskDespeckle());
        // A threshold of 0 or less uses the raw pattern. A null pattern stays null and the window
        // is drawn unmasked.
        if (sourcePattern == null || threshold <= 0) return sourcePattern;
        // A scaled threshold missing from the map falls back to the raw pattern.
        return despeckledPatterns.getOrDefault(threshold, sourcePattern);
    }

    private int scaledThreshold(int profileThreshold) {
        // Example: a profile threshold of 3 at scale 0.5 gives 1.5, which rounds to 2.
        return (int) Math.round(profileThreshold * sim.tuning().cloudDespeckle);
    }

    /** The {@code cloudDespeckle} the patterns were last built at, so a change is recognised on
     *  a later tick and applied. */
    private double despeckledAtScale = Double.NaN;

    private void rebuildDespeckledPatterns() {
        despeckledPatterns.clear();
        despeckledAtScale = sim.tuning().cloudDespeckle;
        if (sourcePattern == null) return;
        for (int profileThreshold : CloudLayers.despeckleThresholds()) {
            int threshold = scaledThreshold(profileThreshold);
            // Profile thresholds that round to the same scaled value share one pattern.
            if (threshold <= 0 || despeckledPatterns.containsKey(threshold)) continue;
            despeckledPatterns.put(threshold, CloudDespeckle.apply(
                    sourcePattern, size, threshold));
        }
    }

    /** Re-read the source mask (the resource pack's clouds.png; don't cache across reloads) and ask
     *  the backend to re-find its texture. */
    public void onResourceReload(ResourceManager resources) {
        sourcePattern = readSourcePattern(resources);
        rebuildDespeckledPatterns();
        backend.onResourceReload();
        // The old crossfade state is dropped along with the previous mask. The sentinels then
        // force an immediate, unthrottled rebuild.
        transition.reset();
        lastCellX = Integer.MIN_VALUE;
        lastCellZ = Integer.MIN_VALUE;
    }

    /** Releases the backend's resources and the layer images. */
    public void close() {
        backend.close();
        for (NativeImage img : layerImages) {
            if (img != null) img.close();
        }
        layerImages = new NativeImage[0];
    }

    private int[] readSourcePattern(ResourceManager resources) {
        Optional<Resource> res = resources.getResource(VanillaCloudBackend.CLOUDS);
        if (res.isEmpty()) {
            WeatherUpdate.LOGGER.warn("No clouds.png in the resource stack; drawing the field unmasked");
            return null;
        }
        // Both the stream and the native image are closed on every exit path.
        try (InputStream in = res.get().open(); NativeImage src = NativeImage.read(in)) {
            if (src.getWidth() != size || src.getHeight() != size) {
                WeatherUpdate.LOGGER.warn(
                        "Resource pack clouds.png is {}x{}, expected {}x{}; drawing the field unmasked",
                        src.getWidth(),
                        src.getHeight(),
                        size,
                        size);
                return null;
            }
            int[] pattern = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pattern[x + y * size] = src.getPixelRGBA(x, y);
                }
            }
            return pattern;
        } catch (IOException e) {
            WeatherUpdate.LOGGER.warn("Could not read clouds.png; drawing the field unmasked", e);
            return null;
        }
    }

}
