package dev.weatherupdate.server;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.client.WeatherCommands;
import dev.weatherupdate.config.TuningStore;
import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.net.WeatherCommandPayload;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.TornadoScale;
import dev.weatherupdate.weather.Tuning;
import dev.weatherupdate.weather.WeatherAccess;
import dev.weatherupdate.weather.WeatherSample;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side storm state for one dimension.
 *
 * <p>Every player in a level shares this one storm field. The simulation is
 * centred on the first player, stepped every tick, and its full cell list is
 * pushed to clients periodically and after time skips.
 */
public final class ServerWeather {
    /** Ticks between full-grid syncs. */
    private static final int SYNC_INTERVAL = 60;

    /** Size of the simulation domain. */
    private static final int DOMAIN = 16_000;

    private static final Map<ResourceKeyish, ServerWeather> BY_LEVEL = new HashMap<>();

    static {
        // Lets shared weather code find a level's simulation without
        // naming this class.
        WeatherAccess.addResolver(level -> {
            if (level instanceof ServerLevel serverLevel
                && hasWeather(serverLevel)) {
                return get(serverLevel).sim();
            }
            return null;
        });
    }

    /** Map key by dimension id, so no ServerLevel is held by the map. */
    private record ResourceKeyish(String dimension) {
    }

    private final StormSim sim;
    private final WeatherStations stations = new WeatherStations();
    /** The one world system that enacts storms on blocks. */
    private final SevereWeatherEffects effects = new SevereWeatherEffects();
    private long clock;

    // Time-skip compensation: day-time, not the tick clock, is what /time and
    // sleeping move — so any jump in day-time is a skipped stretch of sky.
    private static final int MAX_SKIP_TICKS = 24_000;
    private long lastDayTime = Long.MIN_VALUE;

    private ServerWeather(long seed, Tuning tuning, ServerLevel level) {
        this.sim = new StormSim(seed, tuning, DOMAIN, new LevelBiomeOracle(level));
    }

    /** The world's weather stations. */
    public WeatherStations stations() {
        return stations;
    }

    /** The live storm simulation. */
    public StormSim sim() {
        return sim;
    }

    /**
     * Whether a dimension has weather at all: it needs skylight and no
     * ceiling.
     */
    public static boolean hasWeather(ServerLevel level) {
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling();
    }

    /** The engine for a level, created on first use. */
    public static ServerWeather get(ServerLevel level) {
        ResourceKeyish key = new ResourceKeyish(level.dimension().location().toString());
        return BY_LEVEL.computeIfAbsent(key, k -> {
            long seed = level.getSeed() ^ k.dimension().hashCode();
            Tuning tuning = new Tuning();
            // Restore the saved tuning overrides.
            new TuningStore(level.getServer().getServerDirectory().resolve("config")).load(tuning);
            ServerWeather weather = new ServerWeather(seed, tuning, level);
            weather.sim.warmUp(level.getSharedSpawnPos().getX(), level.getSharedSpawnPos().getZ());
            WeatherUpdate.LOGGER.info("Weather ready for {}: {} storms", k.dimension(), weather.sim.cells().size());
            return weather;
        });
    }

    /** Drop a dimension's weather — its engine and grid state. */
    public static void forget(ServerLevel level) {
        BY_LEVEL.remove(new ResourceKeyish(level.dimension().location().toString()));
    }

    /** Drop every dimension's weather. */
    public static void forgetAll() {
        BY_LEVEL.clear();
    }

    /**
     * Advance one level tick. Returns a sync payload every
     * {@link #SYNC_INTERVAL} ticks or after a time skip, otherwise null.
     */
    public StormSyncPayload tick(ServerLevel level) {
        clock++;
        // A frozen server is a frozen sky: the simulation does not step,
        // but the periodic sync still goes out.
        if (!level.tickRateManager().runsNormally()) {
            return clock % SYNC_INTERVAL == 0
                ? snapshot() : null;
        }
        // The whole domain follows the first player in the level.
        ServerPlayer anchor = level.players().isEmpty() ? null : level.players().get(0);
        if (anchor != null) {
            sim.setCentre(anchor.getX(), anchor.getZ());
        }
        int skipped = consumeTimeSkip(level);
        sim.step();
        // If a /time set or sleep jumped the clock, replay the skipped stretch so
        // storms spawn, drift and dissipate through it instead of popping in.
        for (int i = 0; i < skipped; i++) {
            sim.step();
        }
        // Storm effects before station decisions.
        effects.tick(level, sim);
        stations.tick(level);
        if (clock % SYNC_INTERVAL == 0 || skipped != 0) {
            return snapshot();
        }
        return null;
    }

    /**
     * How many ticks the level's day-time jumped beyond the natural one per
     * tick, e.g. after {@code /time} or sleeping; capped at
     * {@link #MAX_SKIP_TICKS}.
     */
    private int consumeTimeSkip(ServerLevel level) {
        long now = level.getDayTime();
        long previous = lastDayTime;
        lastDayTime = now;
        if (previous == Long.MIN_VALUE) {
            return 0;
        }
        // The natural +1 per tick is not a skip. Anything else is ours
        // to spend on the simulation.
        long jumped = now - previous - 1;
        if (jumped <= 0) {
            return 0;
        }
        return (int) Math.min(jumped, MAX_SKIP_TICKS);
    }

    /** The whole grid, for a freshly joined client. */
    public StormSyncPayload snapshot() {
        return StormSyncPayload.of(sim.seed(), sim.tick(), sim.windDirection(), sim.randomState(), sim.cells());
    }

    /**
     * Apply a command to the authoritative simulation. Returns a message to
     * send back; empty after a successful SET.
     */
    public String applyCommand(WeatherCommandPayload payload) {
        return switch (payload.action()) {
            case SPAWN -> {
                StormType[] types = StormType.values();
                int ordinal = payload.stormType();
                yield ordinal < 0 || ordinal >= types.length
                    ? "Unknown storm type."
                    : WeatherCommands.spawn(sim, new Vec3(payload.x(), 0.0, payload.z()), types[ordinal]);
            }
            case TORNADO -> {
                TornadoScale[] scales = TornadoScale.values();
                int ordinal = payload.stormType();
                if (ordinal < 0 || ordinal >= scales.length) {
                    yield "Unknown tornado scale.";
                }
                StormCell cell = sim.spawnTornado(payload.x(), payload.z(), scales[ordinal]);
                yield "Dropped an " + scales[ordinal] + " tornado (path "
                    + Math.round(scales[ordinal].widthBlocks() * sim.tuning().tornadoWidth)
                    + " blocks wide) from a supercell " + Math.round(cell.peakRadius() * 2) + " blocks across.";
            }
            case CLEAR -> WeatherCommands.clear(sim);
            case BRING -> WeatherCommands.bring(sim, new Vec3(payload.x(), 0.0, payload.z()));
            case SET -> {
                String key = payload.key();
                if (key.equals("size")) {
                    sim.applySizeScale(payload.value());
                } else if (key.equals("speed")) {
                    sim.applySpeedScale(payload.value());
                } else {
                    String error = sim.tuning().set(key, payload.value());
                    if (error != null) {
                        yield error;
                    }
                }
                yield "";
            }
        };
    }

    /**
     * Rain and snow are gated here: the field must be precipitating at this
     * column with a precipitating storm type, the column must see the sky
     * with some sky light, and the biome must allow precipitation there.
     */
    public boolean isRainingAt(Level level, BlockPos pos) {
        WeatherSample sample = sim.sample(pos.getX(), pos.getZ());
        if (!sample.isPrecipitating()) {
            return false;
        }
        if (sample.type() != null && !sample.type().precipitates()) {
            return false;
        }
        if (!level.canSeeSky(pos)) {
            return false;
        }
        if (level.getBrightness(LightLayer.SKY, pos) <= 0) {
            return false;
        }
        return level.getBiome(pos).value()
            .getPrecipitationAt(pos) != Biome.Precipitation.NONE;
    }
}
