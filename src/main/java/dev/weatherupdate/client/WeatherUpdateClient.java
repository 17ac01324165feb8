/*
 * Builds and owns the client's storm simulation and the cloud, precipitation and severe-weather
 * effects layered on it, and advances them each client tick. create loads saved tunables into a
 * fresh Tuning, builds the simulation around it, then a cloud controller and a precipitation
 * controller that reads storm cover from the clouds' storm field, publishes the instance, and
 * registers applySync for server sync packets plus a resolver that hands this simulation to client
 * levels. tick recentres the simulation on the camera, steps it only while the game runs normally,
 * then updates clouds, precipitation and severe effects in that order. cloudBlocker works out why
 * vanilla clouds are off, and reportCloudsOff and debugLines report it.
 */
package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.config.TuningStore;
import dev.weatherupdate.net.NetworkBridge;
import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.Tuning;
import dev.weatherupdate.weather.WeatherAccess;
import dev.weatherupdate.weather.WeatherSample;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * Client-side owner of the local storm simulation, clouds, precipitation and severe-weather
 * effects.
 */
public final class WeatherUpdateClient {

    /**
     * The one simulation that the cloud, precipitation and severe-weather parts all read, and that
     * sync packets and tuning commands change.
     */
    private final StormSim sim;
    private final CloudController clouds;
    private final PrecipitationController precipitation;
    private final SevereWeatherClient severe = new SevereWeatherClient();
    private final TuningStore store;

    /** The live client instance, for in-world verbs that need the simulated weather. */
    private static volatile WeatherUpdateClient instance;

    /** Last observed "clouds off" state, so the warning prints once per transition not per tick. */
    private boolean cloudsWereOff;

    /** Null unless a self test was requested; see {@link SelfTest}. */
    private final SelfTest selfTest = SelfTest.createIfRequested();

    /**
     * Null until create has run, so callers must check before use.
     */
    public static WeatherUpdateClient instance() {
        return instance;
    }

    private WeatherUpdateClient(StormSim sim, CloudController clouds,
                                PrecipitationController precipitation, TuningStore store) {
        this.sim = sim;
        this.clouds = clouds;
        this.precipitation = precipitation;
        this.store = store;
    }

    /** Persists the current tunables. */
    public void saveTuning() {
        // The Tuning written here is the object create loaded from the store, so changes made
        // through sim().tuning() are what gets persisted.
        store.save(sim.tuning());
    }

    /**
     * Replaces the client simulation's cells and state with the server-authoritative ones.
     */
    public void applySync(StormSyncPayload payload) {
        // Entries whose toCell returns null are skipped, so the new cell list can be shorter than
        // the payload.
        final List<StormCell> cells = new ArrayList<>(payload.cells().size());
        for (final StormSyncPayload.Entry entry : payload.cells()) {
            final StormCell cell = entry.toCell();
            if (cell != null) {
                cells.add(cell);
            }
        }
        // Seed, tick, wind direction and random state are replaced along with the cells, so later
        // client-side steps carry on from the server's state rather than the local one.
        sim.replaceCells(cells, payload.seed(), payload.tick(),
                payload.windDirection(), payload.randomState());
    }

    public static WeatherUpdateClient create(Path configDir) {
        final Tuning tuning = new Tuning();
        final TuningStore store = new TuningStore(configDir);
        // Saved values are loaded before the simulation is built, so it starts with them; the
        // nanoTime seed holds only until a sync replaces it.
        store.load(tuning);
        final StormSim sim = new StormSim(System.nanoTime(), tuning,
                CloudController.simDomain(), StormSim.BiomeOracle.PERMISSIVE);
        final CloudController clouds = CloudController.create(sim);
        // The cover lookup goes through clouds on each call rather than capturing the storm field
        // once.
        final WeatherUpdateClient client = new WeatherUpdateClient(sim, clouds,
                new PrecipitationController(sim,
                        (x, z) -> clouds.stormField().stormCloudCoverAtWorld(x, z)),
                store);
        // The instance is published before the sync handler and level resolver are registered.
        instance = client;
        NetworkBridge.onSync(client::applySync);
        // Any ClientLevel resolves to this simulation; other levels get null, leaving them to
        // other resolvers.
        WeatherAccess.addResolver((level) -> level instanceof ClientLevel ? sim : null);
        return client;
    }

    public StormSim sim() {
        return sim;
    }

    public CloudController clouds() {
        return clouds;
    }

    public void tick() {
        final Minecraft mc = Minecraft.getInstance();
        // Keeps Distant Horizons from drawing its own clouds; runs every tick.
        DistantHorizons.suppressOwnClouds();
        final Entity camera = mc.getCameraEntity();
        // Without a level or camera there is nothing to centre on, so everything after the cloud
        // suppression is skipped, including the clouds-off report.
        if (mc.level == null || camera == null) {
            return;
        }
        reportCloudsOff();
        if (selfTest != null) {
            selfTest.tick();
        }
        // The centre is set before stepping so each step works around the camera's current
        // position.
        sim.setCentre(camera.getX(), camera.getZ());
        // While paused, or when the level's tick rate is not running normally, the simulation
        // holds still but clouds, precipitation and severe effects still tick.
        if (!mc.isPaused() && mc.level.tickRateManager().runsNormally()) {
            sim.stepClientSide();
        }
        clouds.tick();
        precipitation.tick();
        severe.tick(sim);
    }

    /**
     * Why Minecraft will not run its cloud renderer.
     */
    public enum Blocker {
        /** Video Settings says OFF. The user's own fix: Fancy or Fast. */
        VIDEO_SETTINGS("Clouds are OFF in Video Settings"),
        /** Render distance below 4 forces OFF independently of the setting. */
        RENDER_DISTANCE("Render distance is below 4, which forces clouds off"),
        /** A shaderpack forces the renderer off. */
        OVERRIDDEN("A shaderpack is forcing clouds off (clouds=off in its shaders.properties)");

        private final String shortText;

        Blocker(String shortText) {
            this.shortText = shortText;
        }

        public String shortText() {
            return shortText;
        }

        /**
         * What to do about it.
         */
        String advice() {
            return switch (this) {
                case VIDEO_SETTINGS -> "Set Video Settings -> Clouds to Fancy or Fast. Note that Distant Horizons"
                        + " turns this off during its setup and does not restore it, so it stays off in later runs"
                        + " even without DH; its 'overrideVanillaGraphicsSettings' config option stops that.";
                case RENDER_DISTANCE -> "Raise render distance to 4 or more.";
                case OVERRIDDEN -> "This is the known shader ceiling, not a fault: the pack draws its own"
                        + " clouds instead. Storm intensity still drives them through rain strength."
                        + " Pick a pack that leaves clouds on, or use /weatherupdate shaderoverride where the pack"
                        + " has a vanilla cloud style.";
            };
        }
    }

    /** Why clouds are off, or null when Minecraft draws them. */
    public static Blocker cloudBlocker() {
        final Minecraft mc = Minecraft.getInstance();
        // getCloudsType gives the status actually in force; anything other than OFF means nothing
        // blocks, and missing options count as no blocker.
        if (mc.options == null || mc.options.getCloudsType() != CloudStatus.OFF) {
            return null;
        }
        // The checks run in order: a setting of Fancy with render distance 2 gets past this test
        // and returns RENDER_DISTANCE.
        if (mc.options.cloudStatus().get() == CloudStatus.OFF) {
            return Blocker.VIDEO_SETTINGS;
        }
        if (mc.options.getEffectiveRenderDistance() < 4) {
            return Blocker.RENDER_DISTANCE;
        }
        // Reached whenever the effective status is OFF but neither the setting nor the render
        // distance explains it.
        return Blocker.OVERRIDDEN;
    }

    /**
     * Logs once per change of the clouds-off state rather than every tick.
     */
    private void reportCloudsOff() {
        final Blocker blocker = cloudBlocker();
        final boolean off = blocker != null;
        // cloudsWereOff starts false, so a first tick with clouds drawn logs nothing and a first
        // tick with them off warns once.
        if (off == cloudsWereOff) {
            return;
        }
        cloudsWereOff = off;
        if (off) {
            WeatherUpdate.LOGGER.warn("{}, so Minecraft never runs its cloud renderer and The Weather Update"
                    + " cannot draw anything. {}", blocker.shortText(), blocker.advice());
        } else {
            WeatherUpdate.LOGGER.info("Clouds are being drawn again.");
        }
    }

    /** Human summary of what the simulation thinks is happening at the camera. */
    public List<String> debugLines() {
        final Minecraft mc = Minecraft.getInstance();
        final Entity camera = mc.getCameraEntity();
        if (camera == null) {
            return List.of();
        }
        final WeatherSample here = sim.sample(camera.getX(), camera.getZ());
        StormCell nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (final StormCell cell : sim.cells()) {
            final double dx = cell.x() - camera.getX();
            final double dz = cell.z() - camera.getZ();
            // Distance to the cell's edge, negative inside it: a centre 300 away with radius 500
            // gives -200, ranking ahead of any cell the camera is outside.
            final double d = Math.sqrt(dx * dx + dz * dz) - cell.effectiveRadius();
            // The strict comparison keeps the first cell met when two distances tie.
            if (d < nearestDistance) {
                nearestDistance = d;
                nearest = cell;
            }
        }
        final List<String> lines = new java.util.ArrayList<>();
        final Blocker blocker = cloudBlocker();
        if (blocker != null) {
            lines.add("[WeatherUpdate] NO CLOUDS: " + blocker.shortText());
        }
        lines.add(String.format("[WeatherUpdate] backend %s, %d storms, wind %.0f deg",
                clouds.backendName(), sim.cells().size(),
                Math.toDegrees(sim.windDirection())));
        lines.add(String.format("[WeatherUpdate] here: %s intensity %.2f",
                here.type() == null ? "clear" : here.type(), here.intensity()));
        // nearest stays null only when the simulation has no cells.
        if (nearest != null) {
            lines.add(String.format("[WeatherUpdate] nearest %s %s, edge %.0fm, r %.0f",
                    nearest.type(), nearest.phase(), nearestDistance, nearest.effectiveRadius()));
        }
        return lines;
    }

    public void onResourceReload(ResourceManager resources) {
        clouds.onResourceReload(resources);
    }

    public void close() {
        clouds.close();
    }
}
