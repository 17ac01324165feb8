package dev.weatherupdate.client;

import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.WeatherSample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The severe weather a player can <em>see</em> and hear around them: falling
 * hail and its impact sounds, the debris a tornado lifts from the ground under
 * it, the dust and snow streaming past in a sandstorm or blizzard, a cyclone's
 * spray and gusts, and the wind that carries over all of it.
 *
 * <p>Hail comes from {@link StormSim#hailAt(double, double)}, tornado debris
 * from the block actually under the funnel, and the blowing dust and snow from
 * where an obscuring storm sits. The same storms also set how obscured the view
 * is ({@link #obscurity()}) and the tint of that obscuring air.
 */
public final class SevereWeatherClient {

    /** Hail particles spawned each tick at full intensity. */
    private static final int PELLETS = 40;
    /** Area a hailstone falls in, in blocks either way of the camera. */
    private static final double SPREAD = 14;
    /** Height above the camera a hailstone is let go from. */
    private static final double DROP_HEIGHT = 12;
    /**
     * Bounds in ticks for the gap between hail impact sounds. The random draw is scaled by
     * intensity and never falls below SOUND_GAP_MIN.
     */
    private static final int SOUND_GAP_MIN = 7;
    private static final int SOUND_GAP_MAX = 34;

    /**
     * Counts every call to tick(), including ones that return early. nextSound and nextWind both
     * start at 0, so the first sound of either kind can play at once.
     */
    private long tick;
    private long nextSound;

    /**
     * How thick the blowing dust or snow is at the camera, 0..1. Static so it
     * can be read without an instance of this class.
     */
    private static volatile float obscurity;
    /** Tint of the obscuring air, blended between snow and dust. */
    private static volatile float obscurityRed = 1f;
    private static volatile float obscurityGreen = 1f;
    private static volatile float obscurityBlue = 1f;

    /**
     * Each field is volatile on its own. A reader on another thread sees the latest value of each,
     * but the three tint channels are written one after another and can be read part way through
     * an update.
     */
    public static float obscurity() {
        return obscurity;
    }

    public static float obscurityRed() {
        return obscurityRed;
    }

    public static float obscurityGreen() {
        return obscurityGreen;
    }

    public static float obscurityBlue() {
        return obscurityBlue;
    }

    /**
     * Runs the effects of whichever kinds of severe weather are present around
     * the camera for this tick.
     */
    public void tick(StormSim sim) {
        // Advanced before the early returns, so the sound schedules keep counting while nothing is
        // shown.
        tick++;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Entity camera = mc.getCameraEntity();
        if (level == null || camera == null) {
            obscurity = 0f;
            return;
        }
        /*
         * Above the clouds none of this is shown, and the view is not
         * obscured. Judged against the lowest cloud deck.
         */
        if (camera.getY() > CloudLayers.lowestDeckY()) {
            obscurity = 0f;
            return;
        }

        // Must run before updateObscurity, which reads hasObscuring.
        classify(sim);
        updateObscurity(sim, camera.getX(), camera.getZ());

        if (hasHail) {
            hail(level, camera, sim);
        }
        if (hasTornado) {
            debris(level, camera, sim);
        }
        if (hasObscuring) {
            blowing(level, camera, sim);
        }
        if (hasCyclone) {
            cycloneSpray(level, camera, sim);
        }
        if (hasObscuring || hasCyclone) {
            /* Both blow, and the wind answers to the strength at the camera
             * whatever is causing it. */
            wind(level, camera, sim);
        }
    }

    /**
     * Rewritten in full by classify() each tick. They only say a cell of that kind exists anywhere
     * in the sim. Each effect method does its own distance test against the camera.
     */
    private boolean hasHail;
    private boolean hasTornado;
    private boolean hasObscuring;
    private boolean hasCyclone;

    private void classify(StormSim sim) {
        hasHail = false;
        hasTornado = false;
        hasObscuring = false;
        hasCyclone = false;
        for (StormCell cell : sim.cells()) {
            if (cell.hasTornado()) {
                hasTornado = true;
            }
            if (cell.hailIntensity() > 0) {
                hasHail = true;
            }
            StormType type = cell.type();
            if (type == StormType.SANDSTORM || type == StormType.BLIZZARD) {
                hasObscuring = true;
            } else if (type == StormType.CYCLONE) {
                hasCyclone = true;
            }
        }
    }

    private static final int WIND_GAP_MIN = 25;
    private static final int WIND_GAP_MAX = 70;
    private long nextWind;

    /**
     * A wind sound whenever the air at the camera is moving, more often and
     * louder the stronger it blows.
     */
    private void wind(ClientLevel level, Entity camera, StormSim sim) {
        double strength = windStrength(sim, camera.getX(), camera.getZ());
        // Below 0.08 the air counts as still and no wind sound is scheduled.
        if (strength <= 0.08 || tick < nextWind) {
            return;
        }
        // The gap is a draw of 25..70 ticks times (1.4 - 0.8 * strength), never under 25. At
        // strength 1 a draw of 70 gives 42; at strength 0.1 it gives 92.
        nextWind = tick + Math.max(WIND_GAP_MIN, (int) ((WIND_GAP_MIN + level.random.nextInt(WIND_GAP_MAX - WIND_GAP_MIN + 1))
                * (1.4 - 0.8 * strength)));

        // The sound comes from up to 8 blocks either way sideways, and between 1.8 below and 4.2
        // above the camera.
        Vec3 at = camera.position().add((level.random.nextDouble() - 0.5) * 16.0,
                (level.random.nextDouble() - 0.3) * 6.0, (level.random.nextDouble() - 0.5) * 16.0);
        /*
         * A rush from the elytra flight sound, with a cave ambience underneath
         * once the wind is strong.
         */
        level.playLocalSound(at.x, at.y, at.z, SoundEvents.ELYTRA_FLYING, SoundSource.WEATHER,
                0.2f + 0.55f * (float) strength, 0.55f + level.random.nextFloat() * 0.25f, false);
        if (strength > 0.55) {
            level.playLocalSound(at.x, at.y, at.z, SoundEvents.AMBIENT_CAVE.value(), SoundSource.WEATHER,
                    0.1f + 0.25f * (float) strength, 0.5f + level.random.nextFloat() * 0.2f, false);
        }
    }

    /**
     * How hard the storm is blowing where the camera stands, 0..1: the
     * strongest of the cyclones' wind and the sandstorms' and blizzards'
     * strength, faded in over the outer quarter of each storm.
     */
    private static double windStrength(StormSim sim, double x, double z) {
        double best = 0;
        for (StormCell cell : sim.cells()) {
            if (cell.type() == StormType.CYCLONE) {
                best = Math.max(best, cell.cycloneWind(x, z));
            } else if (cell.type() == StormType.SANDSTORM || cell.type() == StormType.BLIZZARD) {
                double d = cell.normalisedDistance(x, z);
                if (d < 1) {
                    // Full strength out to d = 0.75, then linear to zero at the edge. At d = 0.9
                    // it is 0.4 of the cell's intensity.
                    best = Math.max(best, cell.intensity() * Math.min(1, (1 - d) / 0.25));
                }
            }
        }
        return Math.min(1, best);
    }

    /** Rain streaks per tick around the camera at full cyclone wind. */
    private static final int SPRAY_MAX = 30;
    /** Gust sprites per tick around the camera. */
    private static final int GUST_MAX = 14;

    /**
     * The cyclone's wind-driven rain around the camera, blown along the wind
     * direction of the strongest cyclone at the camera.
     */
    private void cycloneSpray(ClientLevel level, Entity camera, StormSim sim) {
        // Zero at MINIMAL particles, which turns off both the spray and the gusts. At DECREASED it
        // is 30 * 0.45 = 13.
        int budget = (int) (SPRAY_MAX * particleScale());
        if (budget <= 0) {
            return;
        }
        StormCell storm = null;
        double strongest = 0;
        // Every cell's cycloneWind is compared, whatever its type.
        for (StormCell cell : sim.cells()) {
            double wind = cell.cycloneWind(camera.getX(), camera.getZ());
            if (wind > strongest) {
                strongest = wind;
                storm = cell;
            }
        }
        // Under 0.15 wind there is no spray and no gusts.
        if (storm == null || strongest <= 0.15) {
            return;
        }

        // Filled with the x and z of the wind direction. The same array then steers the gusts.
        double[] blow = new double[2];
        storm.cycloneWindDirection(camera.getX(), camera.getZ(), blow);
        // ceil gives at least one streak for any wind past the threshold. For example, budget 30
        // at wind 0.5 gives 15.
        int count = (int) Math.ceil(budget * strongest);
        for (int i = 0; i < count; i++) {
            double x = camera.getX() + (level.random.nextDouble() * 2 - 1) * 16;
            double z = camera.getZ() + (level.random.nextDouble() * 2 - 1) * 16;
            double y = camera.getY() + (level.random.nextDouble() * 2 - 1) * 5;
            // Skipped when the top of the column is more than 2 blocks above the streak. Streaks
            // up to 2 blocks below the top still spawn.
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(x, y, z).getX(),
                    BlockPos.containing(x, y, z).getZ()) > y + 2) {
                continue;
            }
            /*
             * Driven sideways along the wind and falling, and held off by a
             * roof like ordinary rain.
             */
            double speed = 1.4 * (0.7 + level.random.nextDouble() * 0.7) * strongest;
            level.addParticle(ParticleTypes.RAIN, x, y, z,
                    blow[0] * speed, -0.35, blow[1] * speed);
        }
        // Gusts only run when the spray did, and they share its direction and strength.
        gusts(level, camera, blow, strongest);
    }

    /**
     * The cyclone's gusts: cloud sprites blown along the wind over a wider
     * area than the rain, wherever nothing overhead shelters them.
     */
    private void gusts(ClientLevel level, Entity camera, double[] blow, double strength) {
        // Not scaled by wind strength; only the gust speed is. At ALL this is 14 a tick, spread
        // over 25.6 blocks either way.
        int budget = (int) (GUST_MAX * particleScale());
        for (int i = 0; i < budget; i++) {
            double x = camera.getX() + (level.random.nextDouble() * 2 - 1) * 16 * 1.6;
            double z = camera.getZ() + (level.random.nextDouble() * 2 - 1) * 16 * 1.6;
            double y = camera.getY() + (level.random.nextDouble() * 2 - 1) * 7;
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(x, y, z).getX(),
                    BlockPos.containing(x, y, z).getZ()) > y + 2) {
                continue;
            }
            /* Fast, nearly flat, with a little vertical drift. */
            double speed = 2.6 * strength * (0.8 + level.random.nextDouble() * 0.6);
            level.addParticle(ParticleTypes.CLOUD, x, y, z,
                    blow[0] * speed, (level.random.nextDouble() - 0.5) * 0.15, blow[1] * speed);
        }
    }

    /** How far from the camera a tornado still throws up debris, in blocks. */
    private static final double DEBRIS_RANGE = 180;
    /** Base debris budget per tick per tornado. */
    private static final int DEBRIS_MAX = 26;
    /** How high debris is spawned, as a multiple of the funnel radius. */
    private static final double DEBRIS_LIFT = 1.6;

    private void debris(ClientLevel level, Entity camera, StormSim sim) {
        int budget = (int) (DEBRIS_MAX * particleScale());
        if (budget <= 0) {
            return;
        }
        // Reused for every cell, refilled with x and z by tornadoPosition.
        double[] centre = new double[2];
        for (StormCell cell : sim.cells()) {
            Tornado tornado = cell.tornado();
            if (tornado == null || tornado.groundEffect() <= 0) {
                continue;
            }
            cell.tornadoPosition(centre);
            /* Only tornadoes within range of the camera cost anything. */
            double dx = centre[0] - camera.getX();
            double dz = centre[1] - camera.getZ();
            // Compared squared to avoid a square root: 180 * 180 = 32400.
            if (dx * dx + dz * dz > DEBRIS_RANGE * DEBRIS_RANGE) {
                continue;
            }
            double radius = tornado.radius(sim.tuning().tornadoWidth);
            if (radius <= 0) {
                continue;
            }
            /*
             * The ground is found under the funnel, not under the camera, so
             * the debris is made of what the funnel stands on.
             */
            BlockPos ground = groundUnder(level, centre[0], centre[1]);
            if (ground == null) {
                continue;
            }
            BlockState material = level.getBlockState(ground);
            if (material.isAir()) {
                continue;
            }
            BlockParticleOption piece = new BlockParticleOption(ParticleTypes.BLOCK, material);
            /* More pieces for a stronger tornado. */
            int count = Math.max(1, (int) (budget * tornado.scale().ordinal() / 5.0) + 2);
            for (int i = 0; i < count; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                /* Spawned around the funnel wall. */
                double r = radius * (0.75 + level.random.nextDouble() * 0.45);
                double x = centre[0] + Math.cos(angle) * r;
                double z = centre[1] + Math.sin(angle) * r;
                /* Already in the air above the ground. */
                double y = ground.getY() + 1 + level.random.nextDouble() * radius * DEBRIS_LIFT;
                /* Around the wall and a little up. */
                double speed = 0.35 + level.random.nextDouble() * 0.5;
                // (-sin, cos) is tangent to the circle, so pieces move around the funnel in the
                // direction of increasing angle, plus an upward push of 0.12..0.47.
                level.addParticle(piece, x, y, z,
                        -Math.sin(angle) * speed, 0.12 + level.random.nextDouble() * 0.35,
                        Math.cos(angle) * speed);
            }
        }
    }

    /**
     * The top solid block under a world position, found with a heightmap
     * lookup.
     *
     * <p>{@code null} for a column that is not loaded, or one with nothing
     * above the bottom of the world.
     */
    private static BlockPos groundUnder(ClientLevel level, double worldX, double worldZ) {
        // Only the column matters here; the Y of 0 is not used.
        BlockPos column = BlockPos.containing(worldX, 0, worldZ);
        if (!level.hasChunkAt(column)) {
            return null;
        }
        // The MOTION_BLOCKING heightmap gives the first free Y above the highest block that blocks
        // motion or holds a fluid. The ground found may therefore be water or leaves.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        // A column whose top is at or one above the bottom of the world counts as having no
        // ground.
        if (top <= level.getMinBuildHeight() + 1) {
            return null;
        }
        return column.atY(top - 1);
    }

    /** Area the streaks spawn in, in blocks either way of the camera. */
    private static final double BLOWING_SPREAD = 16;
    /** How many particles a full-strength blowing storm puts up each tick. */
    private static final int BLOWING_MAX = 34;
    /** Speed the streaks are blown at. */
    private static final double BLOWING_DRIVE = 2.1;

    private void blowing(ClientLevel level, Entity camera, StormSim sim) {
        int budget = (int) (BLOWING_MAX * particleScale());
        if (budget <= 0) {
            return;
        }

        /* Use the storm that is strongest at the camera. */
        StormCell storm = null;
        double strongest = 0;
        for (StormCell cell : sim.cells()) {
            if (cell.type() != StormType.SANDSTORM && cell.type() != StormType.BLIZZARD) {
                continue;
            }
            double d = cell.normalisedDistance(camera.getX(), camera.getZ());
            if (d >= 1) {
                continue;
            }
            /* Faded in over the outer quarter of the storm, so streaks do not
             * pop in hard at its edge. */
            double closeness = cell.intensity() * Math.min(1, (1 - d) / 0.25);
            if (closeness > strongest) {
                strongest = closeness;
                storm = cell;
            }
        }
        if (storm == null || strongest <= 0.05) {
            return;
        }

        boolean sand = storm.type() == StormType.SANDSTORM;
        // Horizontal speed of the storm, used only to get a unit direction.
        double speed = Math.sqrt(storm.velocityX() * storm.velocityX() + storm.velocityZ() * storm.velocityZ());
        /* Blow the streaks the way the storm moves; a storm standing still
         * falls back to blowing along +X. */
        double ux = speed > 1e-6 ? storm.velocityX() / speed : 1;
        double uz = speed > 1e-6 ? storm.velocityZ() / speed : 0;

        // ceil gives at least one streak above the 0.05 cut-off.
        int count = (int) Math.ceil(budget * strongest);
        for (int i = 0; i < count; i++) {
            double x = camera.getX() + (level.random.nextDouble() * 2 - 1) * BLOWING_SPREAD;
            double z = camera.getZ() + (level.random.nextDouble() * 2 - 1) * BLOWING_SPREAD;
            /* Kept around the camera's height rather than through the whole
             * column. */
            double y = camera.getY() + (level.random.nextDouble() * 2 - 1) * 6;
            BlockPos at = BlockPos.containing(x, y, z);
            /* A roof shelters from the storm like rain: only in the open does
             * it blow. */
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ()) > y + 2) {
                continue;
            }
            // Between 1.47 and 3.36 blocks per tick along the storm's direction.
            double drift = BLOWING_DRIVE * (0.7 + level.random.nextDouble() * 0.9);
            // Sand picks its material from the ground of each streak's own column. Its sideways
            // jitter is twice the snow's, and the vertical jitter runs from -0.1 to +0.15.
            level.addParticle(sand ? blockDust(level, at) : ParticleTypes.SNOWFLAKE, x, y, z,
                    ux * drift + (level.random.nextDouble() - 0.5) * (sand ? 0.6 : 0.3),
                    (level.random.nextDouble() - 0.4) * 0.25,
                    uz * drift + (level.random.nextDouble() - 0.5) * (sand ? 0.6 : 0.3));
        }
    }

    /**
     * Dust made of whatever the ground under the position is, falling back to
     * sand where that ground is unloaded or air.
     */
    private static BlockParticleOption blockDust(ClientLevel level, BlockPos at) {
        // The +0.5 keeps the lookup inside the same block column as at.
        BlockPos below = groundUnder(level, at.getX() + 0.5, at.getZ() + 0.5);
        BlockState state = below == null ? Blocks.SAND.defaultBlockState() : level.getBlockState(below);
        return new BlockParticleOption(ParticleTypes.BLOCK, state.isAir() ? Blocks.SAND.defaultBlockState() : state);
    }

    /**
     * The player's particle setting as a scale for every particle budget in
     * this class.
     */
    private static double particleScale() {
        // At MINIMAL the scale is 0, which turns off every budget that is multiplied by it.
        return switch (Minecraft.getInstance().options.particles().get()) {
            case ALL -> 1;
            case DECREASED -> 0.45;
            case MINIMAL -> 0;
        };
    }

    /** How obscured the view is, 0..1, by the air's dust and snow, and its tint. */
    private void updateObscurity(StormSim sim, double x, double z) {
        if (!hasObscuring) {
            obscurity = 0;
            return;
        }

        // Dust and snow are tracked apart: the darker of the two sets obscurity, and their ratio
        // sets the tint.
        double dust = 0;
        double snow = 0;
        for (StormCell cell : sim.cells()) {
            if (cell.type() != StormType.SANDSTORM && cell.type() != StormType.BLIZZARD) {
                continue;
            }
            double d = cell.normalisedDistance(x, z);
            if (d >= 1) {
                continue;
            }
            /* The same fade over the outer quarter of the storm as the
             * particles. */
            double closeness = cell.intensity() * Math.min(1, (1 - d) / 0.25);
            if (cell.type() == StormType.SANDSTORM) {
                dust = Math.max(dust, closeness);
            } else {
                snow = Math.max(snow, closeness);
            }
        }
        double blind = Math.max(dust, snow);
        obscurity = (float) Math.min(1, blind);

        // The tint is left at its last value when nothing obscures the view.
        if (blind <= 0) {
            return;
        }
        /* Blend the tint by how much of the obscuring is dust: sandy for
         * dust, near-white for snow. */
        float partSand = (float) (dust / Math.max(1e-6, dust + snow));
        obscurityRed = lerp(0.93f, 0.86f, partSand);
        obscurityGreen = lerp(0.95f, 0.71f, partSand);
        obscurityBlue = lerp(0.99f, 0.44f, partSand);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private void hail(ClientLevel level, Entity camera, StormSim sim) {
        double intensity = sim.hailAt(camera.getX(), camera.getZ());
        if (intensity <= 0) {
            return;
        }

        // ceil gives at least one pellet for any hail; full intensity gives 40.
        int count = (int) Math.ceil(PELLETS * intensity);
        for (int i = 0; i < count; i++) {
            double x = camera.getX() + (level.random.nextDouble() * 2 - 1) * SPREAD;
            double z = camera.getZ() + (level.random.nextDouble() * 2 - 1) * SPREAD;
            // Released between 6 and 18 blocks above the camera.
            double y = camera.getY() + DROP_HEIGHT * (0.5 + level.random.nextDouble());
            /* Shelter test: no hailstone where something solid sits above the
             * drop point in this column. */
            BlockPos column = BlockPos.containing(x, y, z);
            // Unlike the spray's 2-block margin, this only needs the column top to be higher than
            // the drop point itself.
            if (level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    column.getX(), column.getZ()) > y) {
                continue;
            }
            level.addParticle(ParticleTypes.ITEM_SNOWBALL, x, y, z,
                    (level.random.nextDouble() - 0.5) * 0.15,
                    -1.1,
                    (level.random.nextDouble() - 0.5) * 0.15);
        }

        if (tick < nextSound) {
            return;
        }
        // The gap is a draw of 7..34 ticks times (1.35 - 0.6 * intensity), never under 7. At
        // intensity 1 a draw of 34 gives 25.
        nextSound = tick + Math.max(SOUND_GAP_MIN, (int) ((SOUND_GAP_MIN + level.random.nextInt(SOUND_GAP_MAX - SOUND_GAP_MIN + 1)) * (1.35 - 0.6 * intensity)));

        Vec3 at = camera.position().add((level.random.nextDouble() - 0.5) * 12, level.random.nextDouble() * 3,
                (level.random.nextDouble() - 0.5) * 12);
        // Volume peaks at 0.4 at full intensity; pitch falls between 1.5 and 2.4.
        level.playLocalSound(at.x, at.y, at.z, SoundEvents.STONE_HIT, SoundSource.WEATHER,
                0.14f + 0.26f * (float) intensity * level.random.nextFloat(),
                1.5f + level.random.nextFloat() * 0.9f, false);
    }

    /**
     * Whether precipitation particles may render for this sample: always when
     * it has no type, otherwise when its type precipitates.
     */
    public static boolean precipitationVisible(WeatherSample sample) {
        // A sample with no type always shows precipitation.
        return sample.type() == null || sample.type().precipitates();
    }
}
