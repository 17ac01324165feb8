/*
 * Builds a list of tick-scheduled steps for one named script, picked by a system property, and
 * plays it back from the client tick. Each step may send chat commands, teleport the player, run a
 * probe on the integrated server thread, log readings prefixed [selftest] and save a screenshot.
 * The instance holds the step list, a counter that only advances while a level and player exist,
 * and the index of the next step. Static fields hold the armed instance and the frame-time samples
 * that sampleFrame feeds. Commands travel to the server as packets while probes hop there through
 * server.execute, so the two can land in either order. Once the last step has run, tuning is reset
 * and the client stops.
 */
package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.almanac.AlmanacCharts;
import dev.weatherupdate.almanac.AlmanacTableBlockEntity;
import dev.weatherupdate.cloud.CloudMask;
import dev.weatherupdate.cloud.CloudWind;
import dev.weatherupdate.content.IronBellBlock;
import dev.weatherupdate.content.IronBellRegistry;
import dev.weatherupdate.content.LightningBottles;
import dev.weatherupdate.content.ShockedEffect;
import dev.weatherupdate.content.StormSeverity;
import dev.weatherupdate.content.ThrownLightningBottle;
import dev.weatherupdate.server.ServerWeather;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.WeatherAccess;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A scripted, self-quitting client test: begin with {@code -Dweatherupdate.selftest=NAME}, get the
 * tick-counted script below, and leave with {@link Minecraft#stop()} when the last step ran.
 *
 * <p>Step times are fixed ticks, counted once a level and a player exist. Each step with
 * {@code screenshot} set also captures a frame under its label; the log lines prefixed
 * {@code [selftest]} read as the test's transcript.
 *
 * <p>
 * A scripted tour of the client rendering for the development client. Each step runs at a
 * fixed tick: it issues commands, moves the camera, logs what was rendered and optionally
 * takes a screenshot.
 *
 * <p>
 * Scripted screenshot tours of the weather, for development without a human
 * pressing keys. Moments are addressed as tick offsets.
 *
 * <p>
 * A self-driving test of the weather renderer and its gameplay effects: it stages the player,
 * logs what the client and the integrated server see, and writes screenshots.
 */
public final class SelfTest {

    /**
     * Name of the JVM system property that createIfRequested reads once. Its trimmed value picks
     * the builder in build() and also appears in every screenshot file name.
     */
    private static final String PROPERTY = "weatherupdate.selftest";
    /**
     * Counted ticks before any script's first step. At the normal 20 client ticks per second that
     * is six seconds. Every builder starts its running total t here, so changing it shifts every
     * script by the same amount.
     */
    private static final int SETTLE_TICKS = 120;

    /** The armed self-test during its run, null otherwise. */
    private static SelfTest active;

    /**
     * The trimmed script name. It selects the builder in build() and becomes part of each
     * screenshot file, as in selftest-rain-01-below-deck-raining.png.
     */
    private final String script;

    /**
     * atTick is an absolute tick, not an offset from the previous step.
     *
     * <p>
     * atTick is absolute, not a gap: builders pass the running total t, so reordering steps means
     * recomputing every later tick.
     *
     * <p>
     * atTick is an absolute tick, not a delay after the previous step; screenshot marks a step
     * that captures the screen.
     *
     * <p>
     * atTick is an absolute offset, not a gap since the previous step. Each builder advances a
     * running t, so steps are added in ascending tick order.
     *
     * <p>
     * The screenshot flag marks steps that should capture the screen.
     *
     * <p>
     * atTick is an absolute tick from the start of the script, not a gap from the previous step.
     * Steps with screenshot=true and an empty action exist only to capture the view.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    /**
     * Kept in the order the builders add steps. tick() walks it by index and never sorts it, so a
     * step whose atTick is lower than that of an earlier entry waits until the earlier one has
     * run.
     */
    private final List<Step> steps = new ArrayList<>();
    /**
     * Starts at -1 so that the first tick with a level and a player counts as 0. A step at
     * SETTLE_TICKS therefore runs on the 121st such tick.
     */
    private int tick = -1;
    /**
     * Index of the first step that has not run yet. It only grows, so each step runs at most once.
     */
    private int nextStep;
    /**
     * Set once every step has run. Later tick() calls then return at once, so the tuning reset and
     * Minecraft.stop() happen a single time.
     */
    private boolean finished;

    /**
     * Camera height for the sky-facing scripts. teleportToStormEdge always puts the player at this
     * y, whatever the terrain.
     */
    private static final int VIEW_Y = 140;
    /**
     * Origin of most staged scenes. Probes such as logContent, probeCourier, logSiren and
     * logBrewery read blocks at fixed coordinates derived from it, so a move here must keep the
     * builders and probes in step.
     */
    private static final int BASE_X = 3000;
    private static final int BASE_Z = 3000;

    // GLSL cloud-shader fixtures.
    private static final String UNBOUND_FIXTURE = "#version 120\nvoid GetVolumetricClouds() {\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    noise = pow2(noise / total);\n    float higherPlaneAltitude = cloudAltitude + cloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;\n    int sampleCount = int(planeDistanceDif / stepMult + dither + 1);\n    if (abs(tracePos.y - cloudAltitude) > cloudStretch) break;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    cloudShading *= 1.0 + 0.2 * VdotSM3 * (1.0 - opacityFactor) + VdotSM4;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n}\n";
    private static final String REIMAGINED_DOUBLE_FIXTURE = "#version 120\nvoid GetVolumetricClouds() {\n    tracePosM = ModifyTracePos(tracePos, cloudAltitude);\n    float noise = texture2D(colortex3, coord).b;\n    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    float higherPlaneAltitude = cloudAltitude + cloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * 0.9 * (0.1 + cloudShading);\n    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.707;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    int maxCloudAlt = max(cloudAlt1i, cloudAlt2i);\n    clouds = GetVolumetricClouds(minCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n    clouds = GetVolumetricClouds(maxCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n}\n";
    private static final String REIMAGINED_R571_FIXTURE = "#version 120\nvec4 GetVolumetricClouds(int cloudAltitude, float distanceThreshold, inout float cloudLinearDepth, float skyFade, float skyMult0, vec3 cameraPos, vec3 nPlayerPos, float lViewPosM, float VdotS, float VdotU, float dither, vec3 sunVec, vec3 viewPos) {\n    tracePosM = ModifyTracePos(tracePos, cloudAltitude);\n    float noise = texture2D(colortex3, coord).b;\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;\n    float localCloudStretch = cloudStretch;\n    float higherPlaneAltitude = cloudAltitude + localCloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - localCloudStretch;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * (0.1 + cloudShading);\n    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.75;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither, sunVec, viewPos) ;\n}\n";

    /**
     * Floor-level y of the siren station. buildStation places its lectern here and logSiren reads
     * the lectern and the bell from the same row.
     */
    private static final int STATION_Y = 100;

    /**
     * Private: instances only come from createIfRequested, which fills the step list straight
     * after construction.
     */
    private SelfTest(String script) {
        this.script = script;
    }

    /** Builds a SelfTest from the VM property, or null when self-test mode is off. */
    public static SelfTest createIfRequested() {
        // A missing or blank property means self-test mode is off. In that case nothing is built
        // and active() keeps returning null.
        String script = System.getProperty(PROPERTY);
        if (script == null || script.isBlank()) return null;
        // The value is trimmed before the script is chosen, so a value of " rain " runs the rain
        // script. The log line below prints the untrimmed value.
        SelfTest test = new SelfTest(script.trim());
        // build() runs before the instance is published in active. As a result active() never
        // hands out a script whose step list is still empty.
        test.build();
        // Static, so code outside this class can reach the running script through active() without
        // holding the instance.
        active = test;
        WeatherUpdate.LOGGER.info("Self-test '{}' armed; the client will quit when it finishes", script);
        return test;
    }

    /** The running script, or null outside self-test mode. */
    public static SelfTest active() {
        return active;
    }

    /**
     * Each call counts one tick, but only while a level and a player exist. Calls made while the
     * world is loading, or after it is left, do not advance the script.
     */
    public void tick() {
        if (finished) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        tick++;

        // A loop rather than a single check, so every due step runs in this call, in list order.
        // Two steps with the same atTick run back to back in one tick, and a step whose tick has
        // already passed is still run rather than skipped.
        while (nextStep < steps.size() && tick >= steps.get(nextStep).atTick()) {
            // nextStep moves past the step before its action runs. A step that throws is therefore
            // never retried.
            Step step = steps.get(nextStep++);
            WeatherUpdate.LOGGER.info("[selftest] t={} {}", tick, step.label());
            // A step that throws a RuntimeException is logged with its stack trace and the script
            // carries on. Its screenshot, if it has one, is still taken.
            try {
                step.action().run();
            } catch (RuntimeException e) {
                WeatherUpdate.LOGGER.error("[selftest] step '{}' threw", step.label(), e);
            }
            // The capture reads the frame that was last rendered. This is why builders send moves
            // and commands in an earlier step and give them ticks to take effect before a
            // screenshot step.
            if (step.screenshot()) capture(step.label());
        }

        // Checked after the loop in the same call. A script whose last entry is a screenshot, such
        // as the tornado, sky and siren tours, quits in the same tick as that capture.
        if (nextStep >= steps.size()) {
            finished = true;
            // Put the tuning back so the next session does not inherit the test's settings.
            WeatherCommands.reset();
            WeatherUpdate.LOGGER.info("[selftest] script '{}' complete; tuning reset; quitting", script);
            // Asks the client to shut down. The finished flag set above keeps this from running
            // again on later calls.
            mc.stop();
        }
    }

    /**
     * Maps the script name to its builder. Names must match exactly and are case-sensitive after
     * the trim in createIfRequested.
     */
    private void build() {
        switch (script) {
            case "shaders" -> buildShaderScript();
            case "layers" -> buildLayerScript();
            case "rain" -> buildRainScript();
            case "gameplay" -> buildGameplayScript();
            case "mp-setup" -> buildMultiplayerScript(true);
            case "mp-observe" -> buildMultiplayerScript(false);
            case "clock" -> buildClockScript();
            case "perf" -> buildPerfScript();
            case "anchor" -> buildAnchorScript();
            case "walk" -> buildWalkScript();
            case "stormedge" -> buildStormEdgeScript();
            case "approach" -> buildApproachScript();
            case "look" -> buildLookScript();
            case "wrap" -> buildWrapScript(true);
            case "wrapclear" -> buildWrapScript(false);
            case "content" -> buildContentScript();
            case "bottles" -> buildBottlesScript();
            case "frame" -> buildFrameScript();
            case "almanac" -> buildAlmanacScript();
            case "commands" -> buildCommandScript();
            case "frametime" -> buildFrameTimeScript();
            case "allayreturn" -> buildAllayReturnScript();
            case "handover" -> buildHandoverScript();
            case "tower" -> buildTowerScript();
            case "tornado" -> buildTornadoScript();
            case "shelter" -> buildShelterScript();
            case "siren" -> buildSirenScript();
            case "sky" -> buildSkyScript();
            case "showcase" -> buildShowcaseScript();
            case "particles" -> buildParticleScript();
            case "shaderrules" -> buildShaderRuleScript();
            case "cloudedge" -> buildCloudEdgeScript();
            case "dh" -> buildDhScript();
            default -> {
                WeatherUpdate.LOGGER.error("[selftest] unknown script '{}'; known: shaders, layers, rain, gameplay, mp-setup, mp-observe, clock, perf, anchor, walk, stormedge, approach, look, wrap, wrapclear, content, bottles, frame, almanac, commands, frametime, allayreturn, handover, tower, tornado, shelter, siren, sky, showcase, particles, shaderrules, cloudedge, dh", script);
                // An unknown name still gets one no-op step at SETTLE_TICKS. The client therefore
                // logs the error, waits 120 counted ticks and quits, instead of staying in test
                // mode forever.
                steps.add(new Step(SETTLE_TICKS, "unknown-script", () -> { /* nothing to run */ }, false));
            }
        }
    }

    /** One storm framed overhead, from 600, 900 and 1800 blocks out, and from its edge. */
    private void buildShaderScript() {
        // Schedule built from the running total: setup 120, report-camera 160, clear sky 180,
        // spawn 200, overhead shot 360. After that come 120-tick waits after each move; the
        // downwind edge shot is at 1060 and done at 1080.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set size 0.5");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.5");
            // Yaw 90 faces -X and pitch -60 looks steeply up. The distant views that follow stand
            // further along +X at the same z, also facing -X, so they look back toward the start.
            teleport(BASE_X, VIEW_Y, BASE_Z, 90, -60);
        }, false));
        steps.add(new Step(t += 40, "report-camera", SelfTest::logCameraBlock, false));

        // The bare sky, before anything is spawned: the reference for every later frame.
        steps.add(new Step(t += 20, "01-clear-sky", () -> {}, true));
        steps.add(new Step(t += 20, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        steps.add(new Step(t += 160, "02-storm-overhead", SelfTest::logStormUniform, true));
        // The upward pitch shrinks as the distance grows. Over 600 blocks at 20° the line of sight
        // rises about 218 blocks; over 900 at 11°, about 175; over 1800 at 5°, about 157.
        steps.add(new Step(t += 20, "to-600", () -> teleport(3600, VIEW_Y, BASE_Z, 90, -20), false));
        steps.add(new Step(t += 120, "03-storm-from-600", SelfTest::logStormUniform, true));
        steps.add(new Step(t += 20, "to-900", () -> teleport(3900, VIEW_Y, BASE_Z, 90, -11), false));
        steps.add(new Step(t += 120, "04-storm-from-900", () -> {}, true));
        steps.add(new Step(t += 20, "to-1800", () -> teleport(4800, VIEW_Y, BASE_Z, 90, -5), false));
        steps.add(new Step(t += 120, "05-storm-from-1800", () -> {}, true));
        // Stands at 0.75 of the nearest cell's crosswind semi-axis, facing its centre. The
        // downwind shot below uses the same fraction along the direction of travel.
        steps.add(new Step(t += 20, "to-edge-crosswind", () -> teleportToStormEdge(0.75, false), false));
        steps.add(new Step(t += 120, "06-edge-crosswind", SelfTest::logStormUniform, true));
        steps.add(new Step(t += 20, "to-edge-downwind", () -> teleportToStormEdge(0.75, true), false));
        steps.add(new Step(t += 120, "07-edge-downwind", SelfTest::logStormUniform, true));
        // The final entry uses t + 20 without assigning, because nothing is scheduled after it.
        // The last screenshot gets 20 more ticks before the client quits.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** One cloud layer, looked at straight up before and after two game minutes of sprinting. */
    private void buildAnchorScript() {
        // Coverage 0, cloud cover 0.5 and a single layer leave one plain cloud layer. Yaw 0 with
        // pitch -90 looks straight up at it for both shots.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set coverage 0");
            run("/weatherupdate set cloudcover 0.5");
            run("/weatherupdate set layers 1");
            teleport(BASE_X, VIEW_Y, BASE_Z, 0, -90);
        }, false));
        steps.add(new Step(t += 60, "report-camera", SelfTest::logCameraBlock, false));
        steps.add(new Step(t += 60, "01-before", SelfTest::logSky, true));
        // /tick sprint 2400 runs 2400 server ticks as fast as the server can, which is two game
        // minutes at 20 ticks per second. The comparison shot comes 200 counted ticks later.
        steps.add(new Step(t += 20, "advance-two-minutes", () -> run("/tick sprint 2400"), false));
        steps.add(new Step(t += 200, "02-after", SelfTest::logSky, true));
        // Ends the sprint if it is still running, so the remaining steps happen at normal speed.
        steps.add(new Step(t += 20, "unsprint", () -> run("/tick sprint stop"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Short hops with drift off, each framed right after landing and again once settled; then the
     * same at a storm's fringe.
     */
    private void buildWalkScript() {
        // Drift 0 stops the wind offset from growing with time. The frames taken at one spot then
        // differ only in how long after the hop they were taken.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set drift 0");
            run("/weatherupdate set layers 1");
            run("/weatherupdate set cloudcover 0.5");
            teleport(BASE_X, VIEW_Y, BASE_Z, 0, -60);
        }, false));
        steps.add(new Step(t += 60, "report-camera", SelfTest::logCameraBlock, false));
        steps.add(new Step(t += 20, "01-start", SelfTest::logWalk, true));

        // Hop lengths in 12-block cells.
        int[] hopsInCells = {1, 1, 2, 4};
        // Offsets accumulate. Hops of 1, 1, 2 and 4 cells land 12, 24, 48 and 96 blocks east of
        // BASE_X, and frame numbers run from 02 to 09, two per hop.
        int offset = 0;
        int frame = 2;
        for (int hop : hopsInCells) {
            offset += hop * 12;
            // A per-iteration copy: offset keeps changing, so a lambda could not capture it. Each
            // hop's lambda keeps its own value here.
            int here = offset;
            steps.add(new Step(t += 20, "hop-" + here, () -> teleport(BASE_X + here, VIEW_Y, BASE_Z, 0, -60), false));
            // Two ticks after the teleport command, to catch the first frames at the new spot. The
            // settled frame comes 60 ticks later.
            steps.add(new Step(t += 2, String.format("%02d-just-after-%d-blocks", frame++, here),
                    SelfTest::logWalk, true));
            steps.add(new Step(t += 60, String.format("%02d-settled-at-%d-blocks", frame++, here),
                    SelfTest::logWalk, true));
        }
        steps.add(new Step(t += 20, "hop-back", () -> teleport(BASE_X, VIEW_Y, BASE_Z, 0, -60), false));
        // Frames 10 and 11 repeat the just-after and settled pair after jumping the whole 96
        // blocks back to the start.
        steps.add(new Step(t += 2, "10-just-after-returning", SelfTest::logWalk, true));
        steps.add(new Step(t += 60, "11-settled-back-at-start", SelfTest::logWalk, true));

        steps.add(new Step(t += 20, "spawn-storm", () -> {
            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");
        }, false));
        // 160 ticks after the spawn, the player is staged at 0.75 of the nearest cell's crosswind
        // semi-axis. The fringe hops below start from there.
        steps.add(new Step(t += 160, "stage-at-the-fringe", () -> teleportToStormEdge(0.75, false), false));
        steps.add(new Step(t += 100, "12-fringe-start", SelfTest::logWalk, true));
        for (int hop = 1; hop <= 3; hop++) {
            int blocks = hop * 12;
            // Each hop moves 12 blocks on from wherever the player stands.
            steps.add(new Step(t += 20, "fringe-hop-" + blocks, () -> {
                // Reads the player's position when the step runs, so each hop starts where the
                // last one ended. After three hops the player stands 36 blocks east of the staged
                // spot, with yaw and pitch unchanged.
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    teleport(mc.player.getX() + 12.0, mc.player.getY(), mc.player.getZ(), mc.player.getYRot(),
                            mc.player.getXRot());
                }
            }, false));
            // Frame numbers for the fringe hops: hop 1 gives 13 and 14, hop 2 gives 15 and 16, and
            // hop 3 gives 17 and 18.
            steps.add(new Step(t += 2, String.format("%02d-fringe-just-after-%d", 12 + hop * 2 - 1, blocks),
                    SelfTest::logWalk, true));
            steps.add(new Step(t += 60, String.format("%02d-fringe-settled-%d", 12 + hop * 2, blocks),
                    SelfTest::logWalk, true));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** A storm framed from its core and then from ever larger fractions of its radius. */
    private void buildStormEdgeScript() {
        // Three-argument teleport, so yaw and pitch are both 0. The storm is spawned 40 ticks
        // later and the first reading comes 120 ticks after that.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            teleport(BASE_X, VIEW_Y, BASE_Z);
        }, false));
        steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        steps.add(new Step(t += 120, "01-at-the-core", SelfTest::logStormEdge, true));

        // Each value is a fraction of the crosswind semi-axis. Labels print it as a whole percent,
        // so 0.95 becomes at-95-percent. The staging label uses the double's own text, as in
        // stage-0.95.
        double[] fractions = {0.6, 0.7, 0.8, 0.9, 0.95};
        int frame = 2;
        for (double fraction : fractions) {
            double here = fraction;
            steps.add(new Step(t += 20, "stage-" + fraction, () -> teleportToStormEdge(here, false), false));
            steps.add(new Step(t += 90, String.format("%02d-at-%.0f-percent", frame++, fraction * 100.0),
                    SelfTest::logStormEdge, true));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Stand downwind in a small, fast storm's path and sprint time forward as it closes in. */
    private void buildApproachScript() {
        // The small, fast tuning is sent in the same step as the player's move. The spawn command
        // follows 40 ticks later, after these settings.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.35");
            run("/weatherupdate set speed 5");
            run("/weatherupdate set elongation 1");
            teleport(BASE_X, VIEW_Y, BASE_Z);
        }, false));
        steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        // 1.3 of the downwind semi-axis puts the player beyond the cell's edge, ahead of it along
        // its velocity, facing back at its centre.
        steps.add(new Step(t += 120, "stand-in-its-path", () -> teleportToStormEdge(1.3, true), false));
        steps.add(new Step(t += 60, "01-storm-still-away", SelfTest::logStormEdge, true));
        // Eight rounds give frames 02 to 09. Each round sprints 400 server ticks and shoots 40
        // counted ticks later, so the cell is sprinted 3200 ticks in all.
        for (int frame = 2; frame <= 9; frame++) {
            steps.add(new Step(t += 20, "advance", () -> run("/tick sprint 400"), false));
            steps.add(new Step(t += 40, String.format("%02d-closer", frame), SelfTest::logStormEdge, true));
        }
        // Stops any sprint still running before the client quits.
        steps.add(new Step(t += 20, "unsprint", () -> run("/tick sprint stop"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Static, so every instance shares one sample list and one sampling flag.
     *
     * <p>
     * Wall-clock gap between consecutive frames.
     */
    private static final List<Long> frameSamples = new ArrayList<>();
    /**
     * True only between a layers-N or sample-chart step and its matching report step. sampleFrame
     * stores frame gaps only while it is set.
     */
    private static boolean sampling;

    // --- LOOK mode ---------------------------------------------------------

    private void buildLookScript() {
        // Schedule: setup 120, report-camera 200, control shot 240, first facing shot 280. Each
        // turn then takes 16 ticks plus 8 more to its shot.
        int t = SETTLE_TICKS;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode spectator");
                    run("/weatherupdate set drift 0");
                    run("/weatherupdate set layers 1");
                    run("/weatherupdate set cloudcover 0.5");
                    teleport(BASE_X, VIEW_Y, BASE_Z, 0.0F, -45.0F);
                },
                false));
        // The ticks are added in separate statements here. The result is the same running total as
        // the inline t += form used by the other builders.
        t += 80;
        steps.add(new Step(t, "report-camera", SelfTest::logCameraBlock, false));
        t += 40;
        steps.add(new Step(t, "00-control-no-turning-yet", SelfTest::logWalk, true));
        t += 40;
        steps.add(new Step(t, "01-facing-0-pitch-45", SelfTest::logWalk, true));
        // Walk the yaw around the whole compass, setting yaw and pitch together in one teleport.
        int frame = 2;
        // Seven turns of 45°, frames 02 to 08, all at pitch -45 from one spot. In Minecraft, yaw 0
        // faces +Z, 90 faces -X, 180 faces -Z and 270 faces +X.
        for (float yaw : new float[] {45f, 90f, 135f, 180f, 225f, 270f, 315f}) {
            float here = yaw;
            steps.add(new Step(
                    t += 16,
                    "turn-to-" + (int) yaw,
                    () -> teleport(BASE_X, VIEW_Y, BASE_Z, here, -45.0F),
                    false));
            // The label is formatted when the step is built, so the frame numbers follow the loop
            // order and are fixed before the script runs.
            steps.add(new Step(t += 8, "%02d-facing-%d".formatted(frame++, (int) yaw), SelfTest::logWalk, true));
        }
        // Then walk the pitch: straight up, then level.
        steps.add(new Step(t += 16, "look-up", () -> teleport(BASE_X, VIEW_Y, BASE_Z, 0.0F, -90.0F), false));
        steps.add(new Step(t += 8, "09-straight-up", SelfTest::logWalk, true));
        steps.add(new Step(t += 16, "look-level", () -> teleport(BASE_X, VIEW_Y, BASE_Z, 0.0F, 0.0F), false));
        steps.add(new Step(t += 8, "10-level", SelfTest::logWalk, true));
        // Back to the starting angles for a comparison shot.
        steps.add(new Step(t += 16, "back-to-start-angles", () -> teleport(BASE_X, VIEW_Y, BASE_Z, 0.0F, -45.0F), false));
        steps.add(new Step(t += 40, "11-facing-0-pitch-45-again", SelfTest::logWalk, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- WRAP mode ---------------------------------------------------------

    private void buildWrapScript(boolean withStorm) {
        // With withStorm true, the camera is staged at 0.85 of a storm's crosswind semi-axis. With
        // false, the sky is clear with cloud cover fixed at 0.5. Both variants then run the same
        // scan.
        int t = SETTLE_TICKS;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode spectator");
                    run("/weatherupdate set layers 1");
                    run("/weatherupdate set size 0.4");
                    run("/weatherupdate set speed 0");
                    teleport(BASE_X, VIEW_Y, BASE_Z);
                },
                false));
        // The withStorm branch takes 180 ticks from setup to staging, the same total as the clear
        // branch, so both scans start at the same counted tick.
        if (withStorm) {
            steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
            steps.add(new Step(t += 140, "stage", () -> teleportToStormEdge(0.85, false), false));
        } else {
            // No storm: clear weather with the cloud cover fixed at 0.5.
            steps.add(new Step(t += 40, "no-storm", () -> {
                run("/weatherupdate clear");
                run("/weatherupdate set cloudcover 0.5");
            }, false));
            steps.add(new Step(t += 140, "stage", () -> teleport(BASE_X, VIEW_Y, BASE_Z, 90.0F, -35.0F), false));
        }
        steps.add(new Step(t += 100, "01-before", SelfTest::logWrap, true));
        // Keeps the current position and turns only the view, to yaw 90 and pitch -72.
        steps.add(new Step(t += 10, "aim-up", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) teleport(mc.player.getX(), mc.player.getY(), mc.player.getZ(), 90.0F, -72.0F);
        }, false));
        // Frames 02 to 61 are read one tick apart. screenshotEvery keeps only frames whose number
        // divides by 5, which gives twelve screenshots: 05, 10, and so on up to 60.
        final int scanFrames = 60;
        final int screenshotEvery = 5;
        // Drift 8 starts the scroll that is being measured. The reading 40 ticks later is logged
        // without a screenshot, and the per-tick scan begins right after it.
        steps.add(new Step(t += 20, "raise-drift", () -> run("/weatherupdate set drift 8"), false));
        steps.add(new Step(t += 40, "settle-after-drift-change", SelfTest::logWrap, false));
        // One reading per tick, with a screenshot every fifth frame.
        for (int frame = 2; frame <= scanFrames + 1; frame++) {
            t += 1;
            steps.add(new Step(
                    t,
                    "%02d".formatted(frame),
                    SelfTest::logWrap,
                    frame % screenshotEvery == 0));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- CONTENT mode --------------------------------------------------------

    /**
     * Places the almanac table, uses a map on it, spawns a storm over it and runs a brewing
     * stand under a struck lightning rod, logging the held items and camera at each step.
     */
    private void buildContentScript() {
        // y is the floor-level row. The table stands at (BASE_X, 100, BASE_Z), which logContent
        // reads back by those fixed coordinates.
        int t = SETTLE_TICKS;
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode creative");
                    // A flat stone floor with clear air above it.
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 4,
                            y - 1,
                            z - 4,
                            x + 4,
                            y - 1,
                            z + 4));
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 4, y, z - 4, x + 4, y + 4, z + 4));
                    // From the +x, +z corner, yaw 135 faces between -X and -Z, back toward the
                    // table, and pitch 20 looks down at it.
                    teleport(x + 3.0, y + 1.0, z + 3.0, 135.0F, 20.0F);
                },
                false));
        steps.add(new Step(
                t += 40,
                "place-table",
                () -> {
                    run("/setblock %d %d %d weatherupdate:almanac_table[facing=north]"
                            .formatted(x, y, z));
                    run("/give @s weatherupdate:almanac_table");
                    run("/give @s weatherupdate:lightning_in_a_bottle 4");
                    run("/give @s weatherupdate:splash_lightning_in_a_bottle 4");
                    run("/give @s minecraft:map");
                },
                false));
        steps.add(new Step(t += 60, "01-table-placed", SelfTest::logContent, true));
        // The map goes into hotbar slot 0 by command, which the server runs when the packet
        // arrives. The selection change 10 ticks later is made on the client.
        steps.add(new Step(t += 20, "select-map", () -> run("/item replace entity @s hotbar.0 with minecraft:map"), false));
        steps.add(new Step(t += 10, "hold-map", () -> {
            Minecraft mc = Minecraft.getInstance();
            // Changes only the client's selected slot. The use in the next step goes through the
            // client's game mode with whatever that slot holds.
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        // Right-clicks the table's top face with the main hand; see useOnBlock.
        steps.add(new Step(t += 10, "use-on-table", () -> useOnBlock(x, y, z), false));
        steps.add(new Step(t += 80, "02-map-on-table", SelfTest::logContent, true));
        // A close-up 1.2 blocks off the table on x and z, with pitch 55 looking down at the radar.
        steps.add(new Step(t += 20, "close-up", () -> teleport(x + 1.2, y + 1.6, z + 1.2, 135.0F, 55.0F), false));
        steps.add(new Step(t += 60, "03-radar-close", SelfTest::logContent, true));
        steps.add(new Step(t += 20, "spawn-storm", () -> {
            // Size is sent before the spawn command in the same step, so the server receives them
            // in that order.
            run("/weatherupdate set size 0.3");
            run("/weatherupdate spawn thunderstorm");
        }, false));
        steps.add(new Step(t += 120, "04-radar-with-storm", SelfTest::logContent, true));
        // A brewing stand with two glass bottles under a lightning rod.
        steps.add(new Step(t += 20, "build-brewery", () -> {
            // The stand sits three blocks west of the table at (2997, 100, 3000), the position
            // that logBrewery reads. The rod goes directly on top of it.
            run("/setblock %d %d %d minecraft:brewing_stand".formatted(x - 3, y, z));
            run("/setblock %d %d %d minecraft:lightning_rod".formatted(x - 3, y + 1, z));
            // Glass bottles go into slots 0 and 1, and slot 2 stays empty. logBrewery prints all
            // three bottle slots before and after the strike.
            run("/item replace block %d %d %d container.0 with minecraft:glass_bottle".formatted(x - 3, y, z));
            run("/item replace block %d %d %d container.1 with minecraft:glass_bottle".formatted(x - 3, y, z));
        }, false));
        steps.add(new Step(t += 40, "05-brewery-before", SelfTest::logBrewery, true));
        // The bolt is summoned two blocks above the stand, which is one block above the rod.
        steps.add(new Step(t += 20, "strike-the-rod", () -> run("/summon minecraft:lightning_bolt %d %d %d"
                .formatted(x - 3, y + 2, z)), false));
        steps.add(new Step(t += 40, "06-brewery-after", SelfTest::logBrewery, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- BOTTLES mode --------------------------------------------------------

    /**
     * Throws a volley of splash bottles onto an empty floor, then a lingering bottle near a
     * motionless zombie, and logs the effect on it while the cloud lasts and after it expires.
     */
    private void buildBottlesScript() {
        // Schedule: setup 120, volley 160, bolt count 166, cleanup 186, subject 206, lingering
        // throw 246, then readings at 276, 336 and 576.
        int t = SETTLE_TICKS;
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    // doMobLoot false keeps mobs killed during the test from dropping items onto
                    // the floor.
                    run("/gamerule doMobLoot false");
                    run("/gamemode creative");
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 12,
                            y - 1,
                            z - 12,
                            x + 12,
                            y - 1,
                            z + 12));
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 12, y, z - 12, x + 12, y + 6, z + 12));
                    // The volley is released relative to the player's position, so standing at the
                    // floor's centre keeps it over the cleared area.
                    teleport(x, y + 1.0, z, 0.0F, 0.0F);
                },
                false));
        // 40 splash bottles, all released at one point two blocks east of the player and thrown
        // straight down; see throwBottles.
        steps.add(new Step(t += 40, "throw-many", () -> throwBottles(40, false), false));
        // Only 6 ticks after the volley, so the count is taken while bolts from the splashes may
        // still exist.
        steps.add(new Step(t += 6, "01-after-splashes", SelfTest::logBolts, true));
        // Remove what the volley left behind before the subject is summoned.
        steps.add(new Step(t += 20, "clear-the-floor", () -> {
            run("/kill @e[type=minecraft:lightning_bolt]");
            run("/kill @e[type=minecraft:zombie]");
            run("/kill @e[type=minecraft:area_effect_cloud]");
        }, false));
        // The zombie is summoned two blocks east of the player's start, in the same column where
        // the bottle will be released. NoAI keeps it there, PersistenceRequired stops it
        // despawning and Silent mutes it.
        steps.add(new Step(t += 20, "summon-subject", () -> run(
                "/summon minecraft:zombie %d %d %d {NoAI:1b,PersistenceRequired:1b,Silent:1b}"
                        .formatted(x + 2, y, z)), false));
        steps.add(new Step(t += 40, "throw-lingering", () -> throwBottles(1, true), false));
        // Readings at 30, 90 and 330 ticks after the throw. The labels mark the first two as
        // inside the cloud and the last as after it has expired.
        steps.add(new Step(t += 30, "02-cloud-and-effect", SelfTest::logShocked, true));
        steps.add(new Step(t += 60, "03-still-in-it", SelfTest::logShocked, true));
        steps.add(new Step(t += 240, "04-after-it-expires", SelfTest::logShocked, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- FRAME mode ----------------------------------------------------------

    /**
     * Makes a chart at the almanac table, takes it, hangs it in an item frame in a storm,
     * zooms it at a cartography table and logs the framed map along the way.
     */
    private void buildFrameScript() {
        // Layout from south to north: the player at z+2.5, the almanac table at z+1, the frame
        // spot at z, and the stone wall at z-1.
        int t = SETTLE_TICKS;
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode creative");
                    // Remove any item frame left over from an earlier run.
                    run("/kill @e[type=minecraft:item_frame]");
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 6,
                            y - 1,
                            z - 6,
                            x + 6,
                            y - 1,
                            z + 6));
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 6, y, z - 6, x + 6, y + 5, z + 6));
                    // A wall for the item frame.
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 2,
                            y,
                            z - 1,
                            x + 2,
                            y + 3,
                            z - 1));
                    run("/weatherupdate set size 0.3");
                    run("/weatherupdate spawn thunderstorm");
                    // Standing south of the table with yaw 180 faces -Z, toward the table and the
                    // wall behind it.
                    teleport(x + 0.5, y + 1.0, z + 2.5, 180.0F, 0.0F);
                },
                false));
        steps.add(new Step(
                t += 60,
                "place-table",
                () -> {
                    // In this script the table stands one block south of BASE, at z+1. Every use
                    // below targets that spot.
                    run("/setblock %d %d %d weatherupdate:almanac_table[facing=north]"
                            .formatted(x, y, z + 1));
                    run("/item replace entity @s hotbar.0 with minecraft:map");
                },
                false));
        steps.add(new Step(t += 20, "hold-map", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        // The first use puts the map on the table. The empty-handed use that follows takes the
        // finished chart back.
        steps.add(new Step(t += 10, "use-on-table", () -> useOnBlock(x, y, z + 1), false));
        // Use the table again with an empty hand to take the chart back.
        steps.add(new Step(t += 40, "empty-hand", () -> {
            run("/item replace entity @s hotbar.0 with minecraft:air");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        steps.add(new Step(t += 20, "take-map", () -> useOnBlock(x, y, z + 1), false));
        steps.add(new Step(t += 40, "01-map-in-hand", SelfTest::logChartInInventory, true));
        // Hangs the chart at (BASE_X, 101, BASE_Z) facing south, which attaches it to the wall
        // block at z-1; see hangChartInFrame.
        steps.add(new Step(t += 20, "hang-frame", SelfTest::hangChartInFrame, false));
        // Two readings of the framed map, 100 ticks apart, each taken on both client and server.
        steps.add(new Step(t += 60, "02-frame-early", SelfTest::logFramedMap, true));
        steps.add(new Step(t += 100, "03-frame-later", SelfTest::logFramedMap, true));
        steps.add(new Step(t += 20, "open-cartography", () -> {
            // The cartography table goes three blocks east of BASE. openCartographyTable places it
            // again on the server thread before opening its menu.
            run("/setblock %d %d %d minecraft:cartography_table".formatted(x + 3, y, z));
            openCartographyTable(x + 3, y, z);
        }, false));
        steps.add(new Step(t += 20, "zoom", SelfTest::zoomChart, false));
        // closeContainer tells the server the menu is closed, and setScreen(null) drops any screen
        // still shown on the client.
        steps.add(new Step(t += 20, "close-menu", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.closeContainer();
            mc.setScreen(null);
        }, false));
        steps.add(new Step(t += 80, "04-zoomed-framed", SelfTest::logFramedMap, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- ALMANAC mode --------------------------------------------------------

    /**
     * Binds a writable book at the almanac table, hands the almanac to an allay and follows
     * the allay as it climbs.
     */
    private void buildAlmanacScript() {
        // Schedule: setup 120, table 180, bind 210, first log 270, handover 290, then six courier
        // readings 100 ticks apart from 390 to 890.
        int t = SETTLE_TICKS;
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode creative");
                    run("/kill @e[type=minecraft:allay]");
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 5,
                            y - 1,
                            z - 5,
                            x + 5,
                            y - 1,
                            z + 5));
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 5, y, z - 5, x + 5, y + 4, z + 5));
                    run("/weatherupdate set size 0.4");
                    run("/weatherupdate spawn thunderstorm");
                    teleport(x + 3.0, y + 1.0, z + 3.0, 135.0F, 10.0F);
                },
                false));
        steps.add(new Step(
                t += 60,
                "place-table",
                () -> {
                    run("/setblock %d %d %d weatherupdate:almanac_table[facing=north]"
                            .formatted(x, y, z));
                    // A writable book goes into slot 0 and is selected on the client. The use 30
                    // ticks later binds it at the table.
                    run("/item replace entity @s hotbar.0 with minecraft:writable_book");
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) mc.player.getInventory().selected = 0;
                },
                false));
        steps.add(new Step(t += 30, "bind-book", () -> useOnBlock(x, y, z), false));
        steps.add(new Step(t += 60, "01-almanac-bound", SelfTest::logAlmanac, true));
        // The allay is spawned on the server already holding the almanac; see giveAlmanacToAllay.
        steps.add(new Step(t += 20, "hand-to-allay", SelfTest::giveAlmanacToAllay, false));
        // Follow the allay for six readings; only the last one gets a screenshot.
        for (int i = 1; i <= 6; i++) {
            // Labels run from 02 to 07, 100 ticks apart. Only the sixth reading, where i == 6,
            // takes a screenshot.
            steps.add(new Step(t += 100, "%02d-allay-climb".formatted(i + 1), SelfTest::logCourier, i == 6));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- FRAME TIME mode -----------------------------------------------------

    /**
     * Samples frame times for one to four cloud layers, then for three layers with a live
     * chart in hand, and reports each run.
     */
    private void buildFrameTimeScript() {
        // Each round clears the shared samples, turns sampling on, waits 200 ticks and then
        // reports. At 60 frames per second that is about 600 samples, far above the 20 that
        // reportFrameTimes requires.
        int t = SETTLE_TICKS;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamemode spectator");
                    run("/weatherupdate set size 0.5");
                    run("/weatherupdate spawn thunderstorm");
                    teleport(BASE_X, VIEW_Y, BASE_Z, 90.0F, -25.0F);
                },
                false));
        for (int layers : new int[] {1, 2, 3, 4}) {
            // layers is the loop variable of an enhanced for and so is effectively final. Both
            // lambdas in a round capture that round's value.
            steps.add(new Step(t += 60, "layers-" + layers, () -> {
                run("/weatherupdate set layers " + layers);
                frameSamples.clear();
                sampling = true;
            }, false));
            steps.add(new Step(t += 200, "report-" + layers, () -> {
                sampling = false;
                reportFrameTimes("layers=" + layers);
            }, false));
        }
        steps.add(new Step(t += 40, "with-chart", () -> {
            run("/weatherupdate set layers 3");
            // The table goes at y 139, one block below the camera's y of 140, directly under the
            // player.
            run("/setblock %d %d %d weatherupdate:almanac_table".formatted(BASE_X, 139, BASE_Z));
            run("/gamemode creative");
            run("/item replace entity @s hotbar.0 with minecraft:map");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        // Uses the top face of the table under the player with the map. The chart this makes is
        // the one in hand during the next sample.
        steps.add(new Step(t += 30, "make-chart", () -> useOnBlock(BASE_X, 139, BASE_Z), false));
        steps.add(new Step(t += 40, "sample-chart", () -> {
            frameSamples.clear();
            sampling = true;
        }, false));
        steps.add(new Step(t += 250, "report-chart", () -> {
            sampling = false;
            reportFrameTimes("layers=3 + live chart");
        }, false));
        // Restores tuning before the end. tick() also resets tuning once the script finishes.
        steps.add(new Step(t += 20, "restore", () -> run("/weatherupdate reset"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- showcase script -------------------------------------------------------
    //
    // Screenshots of the almanac table, a lingering lightning bottle cloud and
    // the shocked effect icon, all staged around one table at x,y,z.

    private void buildShowcaseScript() {
        // Scene origin.
        int x = BASE_X;
        // Schedule: setup 120, table 160, chart 200, table shot 340, then the bottle scenes and
        // effect-icon shots up to done at 560.
        int y = 100;
        int z = BASE_Z;
        int t = SETTLE_TICKS;

        // 1. Prepare the ground.
        steps.add(new Step(t += 0, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // Turns off command feedback so the many commands do not print into chat during the
            // shots. The restore step turns it back on.
            run("/gamerule sendCommandFeedback false");
            run("/gamemode creative");
            run("/clear @s");
            run("/kill @e[type=minecraft:area_effect_cloud]");
            run("/kill @e[type=minecraft:allay]");       // no courier passes by in frame
            run("/kill @e[type=minecraft:item]");        // and no stray items

            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_quartz",
                    x - 10, y - 1, z - 10, x + 10, y - 1, z + 10));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 10, y, z - 10, x + 10, y + 20, z + 10));
            // hideGui hides the HUD for the first three shots. The get-shocked step turns it back
            // on so the effect icon can show.
            Minecraft.getInstance().options.hideGui = true;
        }, false));

        // 2. The table, a map in hand.
        steps.add(new Step(t += 40, "place-table", () -> {
            // The table faces north and the map goes into slot 0. The camera then stands 1.7
            // blocks off on x and z at eye height 1.45, with yaw 135 and pitch 30.
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table[facing=north]", x, y, z));
            run("/item replace entity @s hotbar.0 with minecraft:map");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
            // Stand at the table's corner, looking down at it.
            teleport(x + 1.7, y + 1.45, z + 1.7, 135f, 30f);
        }, false));

        // 3. Use the map on the table.
        steps.add(new Step(t += 40, "chart-on-table", () -> {
            useOnBlock(x, y, z);
        }, false));
        // 140 ticks pass after the map is used before the table shot is taken.
        steps.add(new Step(t += 140, "01-almanac-table", () -> {}, true));

        // 4. Throw a lingering bottle in front of the camera.
        steps.add(new Step(t += 20, "clear-hand", () -> {
            // Clears the inventory and switches to spectator, so no held item appears in the
            // bottle shots.
            run("/clear @s");
            run("/gamemode spectator");
            // From five blocks west of the table, yaw -90 faces +X. The bottle is released at x-1,
            // between the camera and the table.
            teleport(x - 5.0, y + 1.7, z + 0.5, -90f, 14f);
        }, false));
        // One lingering bottle, released one block west of the table and 1.5 blocks above floor
        // level, moving straight down.
        steps.add(new Step(t += 20, "throw-lingering", () ->
                throwLingeringAt(x - 1.0, y + 1.5, z + 0.5), false));
        steps.add(new Step(t += 50, "02-lingering-cloud", () -> {}, true));

        // 5. Move closer to the cloud.
        steps.add(new Step(t += 40, "close-in", () ->
                teleport(x - 3.4, y + 1.5, z + 0.5, -90f, 18f), false));
        // Closer by 1.6 blocks on x and slightly lower, 30 ticks before the close shot.
        steps.add(new Step(t += 30, "03-lingering-cloud-close", () -> {}, true));

        // 6. Apply the shocked effect directly.
        steps.add(new Step(t += 20, "get-shocked", () -> {
            Minecraft.getInstance().options.hideGui = false;
            run("/gamemode creative");
            // 120 seconds at amplifier 0. The trailing true hides the effect's particles, so only
            // the icon shows.
            run("/effect give @s weatherupdate:shocked 120 0 true");
        }, false));

        // 7. Show the effect icon in the inventory screen.
        steps.add(new Step(t += 20, "open-inventory", () -> {
            Minecraft mc = Minecraft.getInstance();
            // The inventory screen lists active effects beside the inventory, which is where the
            // icon shot is taken.
            if (mc.player != null) mc.setScreen(new InventoryScreen(mc.player));
        }, false));
        steps.add(new Step(t += 30, "04-shocked-icon-inventory", () -> {}, true));

        steps.add(new Step(t += 20, "close-inventory",
                () -> Minecraft.getInstance().setScreen(null), false));

        // 8. And on the HUD.
        steps.add(new Step(t += 20, "05-shocked-icon-hud", () -> {}, true));

        // Turns the HUD and command feedback back on, removes the effect and resets tuning before
        // done.
        steps.add(new Step(t += 20, "restore", () -> {
            Minecraft.getInstance().options.hideGui = false;
            run("/gamerule sendCommandFeedback true");
            run("/effect clear @s");
            run("/weatherupdate reset");
        }, false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- particle candidate comparison -------------------------------------------
    //
    // Four area effect clouds side by side, one per candidate particle, so they
    // can be compared in one screenshot.

    private void buildParticleScript() {
        // Schedule: setup 120, spawn 160, shots at 210 and 270, restore 290, done 310.
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        int t = SETTLE_TICKS;

        steps.add(new Step(t += 0, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamerule sendCommandFeedback false");
            run("/gamemode spectator");
            run("/kill @e[type=minecraft:area_effect_cloud]");

            // A quartz floor under a cleared volume.
            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_quartz",
                    x - 20, y - 1, z - 10, x + 20, y - 1, z + 12));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 20, y, z - 10, x + 20, y + 14, z + 12));
            // Hide the HUD for the screenshots.
            Minecraft.getInstance().options.hideGui = true;
            // Stand back from the row, facing it.
            teleport(x, y + 2.4, z + 16.0, 180f, 6f);
        }, false));

        // Four clouds are spawned on the server thread, 8 blocks apart on x and all at BASE_Z, in
        // front of a camera 16 blocks to the south.
        steps.add(new Step(t += 40, "spawn-candidates", SelfTest::spawnParticleCandidates, false));
        // Two shots 60 ticks apart, each showing all four candidates side by side.
        steps.add(new Step(t += 50, "01-particle-candidates", () -> {}, true));
        steps.add(new Step(t += 60, "02-particle-candidates", () -> {}, true));

        steps.add(new Step(t += 20, "restore", () -> {
            Minecraft.getInstance().options.hideGui = false;
            run("/gamerule sendCommandFeedback true");
            run("/kill @e[type=minecraft:area_effect_cloud]");
        }, false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * The dimension is read on the client thread, and the clouds are created on the integrated
     * server thread. Without a local server nothing is spawned.
     */
    private static void spawnParticleCandidates() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel lvl = server.getLevel(dim);
            if (lvl == null) return;
            // options and names are parallel arrays: index i pairs a particle with the text used
            // for it in the log.
            ParticleOptions[] options = {
                    ParticleTypes.END_ROD, ParticleTypes.FIREWORK,
                    ParticleTypes.ENCHANTED_HIT, ParticleTypes.GLOW
            };
            String[] names = {"END_ROD", "FIREWORK", "ENCHANTED_HIT(now)", "GLOW"};
            // One cloud every 8 blocks along x.
            for (int i = 0; i < options.length; i++) {
                // 2988 + 8i gives 2988, 2996, 3004 and 3012, placed symmetrically about BASE_X at
                // 3000.
                double x = 2988 + i * 8;
                AreaEffectCloud cloud = new AreaEffectCloud(lvl, x, 100.5, BASE_Z);
                cloud.setRadius(3.0f);
                // 600 ticks, 30 seconds, covers both screenshots. A wait time of 0 makes each
                // cloud active from its first tick.
                cloud.setDuration(600);
                cloud.setWaitTime(0);
                cloud.setParticle(options[i]);
                lvl.addFreshEntity(cloud);
                WeatherUpdate.LOGGER.info("[selftest] candidate {} at x={}", names[i], x);
            }
        });
    }

    // --- throwing a bottle by hand ---------------------------------------------

    private static void throwLingeringAt(double wx, double wy, double wz) {
        // Creates the bottle on the server at a fixed point rather than throwing it from the
        // player. Where it lands then does not depend on the player's view.
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel lvl = server.getLevel(dim);
            if (lvl == null) return;
            // Created directly as the mod's thrown bottle entity, so no held item or use action is
            // involved.
            ThrownLightningBottle bottle = new ThrownLightningBottle(
                    LightningBottles.THROWN_TYPE, lvl);
            bottle.setLingering(true);
            bottle.setPos(wx, wy, wz);
            // Straight down, slowly, with no spread.
            bottle.shoot(0.0, -1.0, 0.0, 0.5f, 0.0f);
            lvl.addFreshEntity(bottle);
        });
    }

    // --- allay return lifecycle --------------------------------------------------

    private void buildAllayReturnScript() {
        // Schedule: setup 120, bind 180, click 200, courier launch 240, then 34 readings every 80
        // ticks, the last at 2960.
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        int t = SETTLE_TICKS;

        steps.add(new Step(t += 0, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode creative");
            // Removes any allay left from an earlier run before the courier is launched.
            run("/kill @e[type=minecraft:allay]");

            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_stone",
                    x - 5, y - 1, z - 5, x + 5, y - 1, z + 5));
            // A clear shaft above the table.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 2, y + 1, z - 2, x + 2, y + 218, z + 2));
            // The table is placed without a facing state, so it takes its default state.
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table", x, y, z));

            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");

            teleport(x + 4.0, y + 1, z + 4.0, 135f, 0f);
        }, false));

        // A writable book goes into slot 0 and is selected on the client. The click 20 ticks later
        // binds it to the table.
        steps.add(new Step(t += 60, "bind", () -> {
            run("/item replace entity @s hotbar.0 with minecraft:writable_book");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));

        steps.add(new Step(t += 20, "click-table", () -> {
            useOnBlock(x, y, z);
        }, false));

        // 40 ticks after binding, the bound almanac is taken from the inventory, backdated, and
        // given to an allay near the build limit; see launchStaleCourier.
        steps.add(new Step(t += 40, "launch-stale-courier",
                SelfTest::launchStaleCourier, false));

        // Log the courier every four seconds while it travels.
        for (int i = 1; i <= 34; i++) {
            // 34 readings, 80 ticks apart, 2720 ticks in all, without screenshots.
            steps.add(new Step(t += 80, String.format("%02d-return", i),
                    SelfTest::logCourier, false));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- carrying, losing, and reclaiming an almanac ----------------------------

    private void buildHandoverScript() {
        int x = BASE_X;
        int y = 100;
        int z = BASE_Z;
        int t = SETTLE_TICKS;

        // The first step only moves the player and switches to creative. The setup comes 100 ticks
        // later, with the player already standing at the scene.
        steps.add(new Step(t += 0, "goto", () -> {
            run("/gamemode creative");
            teleport(x + 2.0, y + 1.0, z + 2.0, 135f, 0f);
        }, false));

        steps.add(new Step(t += 100, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // Empties the inventory, so the census steps count only the book made in this run.
            run("/clear");
            run("/kill @e[type=minecraft:allay]");
            run("/kill @e[type=minecraft:item]");

            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_stone",
                    x - 5, y - 1, z - 5, x + 5, y - 1, z + 5));
            // Clears a 5 by 5 shaft from y 101 to 318 above the table, giving the courier open air
            // to climb.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 2, y + 1, z - 2, x + 2, y + 218, z + 2));
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table", x, y, z));

            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");

            teleport(x + 2.0, y + 1.0, z + 2.0, 135f, 0f);
        }, false));

        // The table must exist before anything is bound to it.
        steps.add(new Step(t += 20, "check-scene", () -> withServerPlayer((lvl, player) -> {
            // Read on the server thread 20 ticks after the setblock from setup was sent.
            boolean tableStands = lvl.getBlockEntity(new BlockPos(x, y, z))
                    instanceof AlmanacTableBlockEntity;
            WeatherUpdate.LOGGER.info("[selftest] {} scene: almanac table at {},{},{} = {}",
                    tableStands ? "PASS" : "FAIL", x, y, z, tableStands);
        }), false));

        steps.add(new Step(t += 60, "bind", () -> {
            run("/item replace entity @s hotbar.0 with minecraft:writable_book");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));

        steps.add(new Step(t += 20, "click-table", () -> {
            useOnBlock(x, y, z);
        }, false));

        // logAlmanac prints the first written book's link, tick, title and pages, or a failure
        // line if there is none.
        steps.add(new Step(t += 40, "01-after-bind", SelfTest::logAlmanac, false));
        // Expects one bound book carried, none on a courier, and none with readings yet.
        steps.add(new Step(t += 10, "census-bound",
                () -> censusAlmanacs("bound", 1, 0, 0), false));

        steps.add(new Step(t += 20, "summon-allay", () -> {
            // Summoned two blocks off on x and z and two above the floor, close to where the
            // player stands.
            run(String.format("/summon minecraft:allay %d %d %d",
                    x + 2, y + 2, z + 2));
        }, false));

        // Hand the almanac to the allay.
        steps.add(new Step(t += 40, "hold-almanac", SelfTest::selectAlmanac, false));
        // This call also pulls the nearest allay to the player with /tp before right-clicking it;
        // see interactWithNearestAllay.
        steps.add(new Step(t += 20, "right-click-allay",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 20, "02-after-handover",
                () -> logAllAlmanacs("after-handover"), false));
        // After the handover, the census expects one carried, one on a courier and one with
        // readings.
        steps.add(new Step(t += 10, "census-handover",
                () -> censusAlmanacs("after-handover", 1, 1, 1), false));
        // Three probes, 30 ticks apart, each logging what every allay holds and how far it is from
        // the table.
        for (int i = 1; i <= 3; i++) {
            steps.add(new Step(t += 30, String.format("%02d-carrying", i),
                    SelfTest::probeCourier, false));
        }
        // 250 ticks after the last probe, an allay holding a bound almanac must be at y 115 or
        // higher, which is 15 above the table's row.
        steps.add(new Step(t += 250, "climb-check",
                () -> checkCourierClimbing(y + 15), false));

        // Take it back with an empty hand.
        steps.add(new Step(t += 20, "empty-hand",
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Selects slot 8, the last hotbar slot, so the right-click is made with
                    // whatever that slot holds. The script expects it to be empty.
                    if (mc.player != null) mc.player.getInventory().selected = 8;
                }, false));
        steps.add(new Step(t += 20, "take-it-back",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 40, "03-after-takeback",
        () -> logAllAlmanacs("after-takeback"), false));
        // After taking the almanac back, the census expects one carried, none on a courier and one
        // with readings.
        steps.add(new Step(t += 10, "census-takeback",
                () -> censusAlmanacs("after-takeback", 1, 0, 1), false));

        // Repeat the give-and-take to check the state survives more than one round.
        for (int round = 2; round <= 3; round++) {
            // A final copy of the round number, so each lambda logs its own round.
            final int r = round;
            steps.add(new Step(t += 20, "hold-" + r, SelfTest::selectAlmanac, false));
            steps.add(new Step(t += 20, "give-" + r,
                    SelfTest::interactWithNearestAllay, false));
            steps.add(new Step(t += 20, "census-given-" + r,
                    () -> censusAlmanacs("given-" + r, 1, 1, 1), false));
            steps.add(new Step(t += 20, "empty-hand-" + r,
                    () -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.player != null) mc.player.getInventory().selected = 8;
                    }, false));
            steps.add(new Step(t += 20, "take-" + r,
                    SelfTest::interactWithNearestAllay, false));
            steps.add(new Step(t += 20, "census-round-" + r,
                    () -> censusAlmanacs("round-" + r, 1, 0, 1), false));
        }

        // Kill the courier while it carries the almanac.
        steps.add(new Step(t += 20, "hold-for-kill", SelfTest::selectAlmanac, false));
        // Gives the almanac to the allay again, so the kill below happens while the courier holds
        // it.
        steps.add(new Step(t += 20, "give-for-kill",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 20, "census-before-kill",
                () -> censusAlmanacs("before-kill", 1, 1, 1), false));
        // Kills every allay 40 ticks after the handover. The census 40 ticks later expects the
        // almanac carried again and nothing on the ground.
        steps.add(new Step(t += 40, "kill-the-courier",
                () -> run("/kill @e[type=minecraft:allay]"), false));
        steps.add(new Step(t += 40, "census-after-kill",
                () -> censusAlmanacs("after-kill", 1, 0, 1), false));

        // A new courier gets the almanac, then its table is removed.
        steps.add(new Step(t += 20, "respawn-allay", () -> {
            // A fresh allay at the same spot as the first. The almanac is handed to it 50 ticks
            // later.
            run(String.format("/summon minecraft:allay %d %d %d",
                    x + 2, y + 2, z + 2));
        }, false));
        steps.add(new Step(t += 30, "hold-almanac-again", SelfTest::selectAlmanac, false));
        steps.add(new Step(t += 20, "give-it-back",
                SelfTest::interactWithNearestAllay, false));
        // Replaces the table with air while the new courier holds the almanac. The probes that
        // follow report whether the table block entity is still there.
        steps.add(new Step(t += 40, "break-the-table",
                () -> run(String.format("/setblock %d %d %d minecraft:air", x, y, z)), false));
        for (int i = 1; i <= 3; i++) {
            steps.add(new Step(t += 40, String.format("%02d-orphaned", i),
                    SelfTest::probeCourier, false));
        }
        // The orphan check runs twice: once while the courier still has the book, and once after
        // the courier has been clicked with an empty hand.
        steps.add(new Step(t += 20, "orphaned-is-writable", SelfTest::checkOrphanedBook, false));
        steps.add(new Step(t += 20, "empty-hand-orphan",
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) mc.player.getInventory().selected = 8;
                }, false));
        steps.add(new Step(t += 20, "click-orphaned-courier",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 40, "census-orphaned", SelfTest::checkOrphanedBook, false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Counts books held by players, books lying on the ground and allays carrying
     * anything. Passes when exactly one book and quill is left in an inventory and
     * nothing else is found.
     */
    private static void checkOrphanedBook() {
        // Counts across every player on the level, so books held by any player count toward
        // bookAndQuill and writtenBook.
        withServerPlayer((level, player) -> {
            int bookAndQuill = 0;
            int writtenBook = 0;
            // Scans each player's full container, including armor and offhand slots.
            for (ServerPlayer p : level.players()) {
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack stack = p.getInventory().getItem(i);
                    if (stack.is(Items.WRITABLE_BOOK)) bookAndQuill += stack.getCount();
                    else if (stack.is(Items.WRITTEN_BOOK)) writtenBook += stack.getCount();
                }
            }
            int onGround = 0;
            int onCourier = 0;
            // Each dropped stack of a writable or written book adds its stack count to onGround.
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemEntity item
                        && (item.getItem().is(Items.WRITABLE_BOOK) || item.getItem().is(Items.WRITTEN_BOOK))) {
                    onGround += item.getItem().getCount();
                }
                // Counts allays holding any item at all, not only books, and counts each such
                // allay once.
                if (e instanceof Allay a
                        && !a.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) onCourier++;
            }
            // Example: one book and quill in an inventory and nothing anywhere else gives 1, 0, 0,
            // 0, which is a PASS. A stack of two books, or any allay still holding something, is a
            // FAIL.
            boolean clean = bookAndQuill == 1 && writtenBook == 0 && onGround == 0 && onCourier == 0;
            // Arguments follow the placeholder order, so onCourier comes before onGround even though
            // onGround is computed first.
            WeatherUpdate.LOGGER.info("[selftest] {} orphaned: bookAndQuill={} (want 1), writtenBook={} (want 0),"
                    + " onCourier={} (want 0), onGround={} (want 0)",
                    clean ? "PASS" : "FAIL", bookAndQuill, writtenBook, onCourier, onGround);
        });
    }

    /**
     * The highest point reached by an allay carrying a bound almanac, read on the
     * server. Passes when such an allay exists and is at or above the given height.
     */
    private static void checkCourierClimbing(int aboveTableY) {
        withServerPlayer((level, player) -> {
            // -1.0 is the value logged when no allay holds a bound almanac. present separates that
            // case from a courier that is simply too low.
            double highest = -1.0;
            boolean present = false;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay a
                        && AlmanacBook.isBound(a.getItemInHand(InteractionHand.MAIN_HAND))) {
                    present = true;
                    highest = Math.max(highest, a.getY());
                }
            }
            // Example with a threshold of 115: couriers at y 112 and 118 give highest = 118, a
            // PASS. A single courier at 112 is a FAIL.
            boolean cleared = present && highest >= aboveTableY;
            WeatherUpdate.LOGGER.info("[selftest] {} climbing: courier y={} (want >= {}), found={}",
                    cleared ? "PASS" : "FAIL", String.format("%.1f", highest), aboveTableY, present);
        });
    }

    /**
     * Spectator shots from high above the terrain: the horizon at three headings,
     * then one looking down over the ground.
     */
    private void buildDhScript() {
        // Schedule: setup 120, report-camera 520, then four shots ending at 780 and done at 800.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // Keeps the player's current x and z, so this tour photographs wherever the world
            // first puts the player. It waits 400 ticks before the first reading.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Stay in place horizontally, but lift the camera into the sky.
                teleport(mc.player.getX(), 210, mc.player.getZ(), 0f, 0f);
            }
        }, false));
        // Log the block at the camera before the first screenshot.
        steps.add(new Step(t += 400, "report-camera", SelfTest::logCameraBlock, false));
        steps.add(new Step(t += 20,  "01-horizon-yaw0", () -> {}, true));
        // Only yaw changes between the three horizon shots, with pitch 0 each time.
        steps.add(new Step(t += 20,  "yaw90",   () -> lookOnly(90f, 0f),  false));
        steps.add(new Step(t += 60,  "02-horizon-yaw90", () -> {}, true));
        steps.add(new Step(t += 20,  "yaw180",  () -> lookOnly(180f, 0f), false));
        steps.add(new Step(t += 60,  "03-horizon-yaw180", () -> {}, true));
        // Pitch 18 looks down toward the terrain while yaw stays at 180.
        steps.add(new Step(t += 20, "look-down", () -> lookOnly(180f, 18f), false));
        steps.add(new Step(t += 60, "04-over-terrain", () -> {}, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Changes only the look direction, keeping the player's position. */
    private static void lookOnly(float yaw, float pitch) {
        // Sends a /tp to the current position with the new angles. Since teleport prints
        // coordinates to one decimal place, the position can shift by up to 0.05 blocks.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            teleport(mc.player.getX(), mc.player.getY(), mc.player.getZ(), yaw, pitch);
        }
    }

    /** Look at the cloud edge facing north, then from higher up looking down. */
    private void buildCloudEdgeScript() {
        // Schedule: setup 120, first shot 340, climb to 520 at 360, second shot 480, done 500.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            teleport(BASE_X, 400, BASE_Z, 0f, 12f);
        }, false));
        steps.add(new Step(t += 220, "01-edge-north", () -> {}, true));
        // 120 blocks higher, pitch 35 looks further down for the second shot.
        steps.add(new Step(t += 20, "look-down", () -> teleport(BASE_X, 520, BASE_Z, 0f, 35f), false));
        steps.add(new Step(t += 120, "02-edge-from-above", () -> {}, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Runs the shader patcher checks once, then finishes. */
    private void buildShaderRuleScript() {
        // This check works only on strings in this process, but it still waits SETTLE_TICKS,
        // because tick() only counts once a level exists. The done step at 140 ends the run 20
        // ticks later.
        steps.add(new Step(SETTLE_TICKS, "shader-rules", SelfTest::checkShaderRules, false));
        steps.add(new Step(140, "done", () -> {}, false));
    }

    private static void checkShaderRules() {
        // Each case passes a pack file name and a GLSL source to ShaderSourcePatcher.apply. The
        // names of the rules it reports as applied are then compared with what the case expects.
        String unboundPack = "ComplementaryUnbound_r5.8.1.zip";

        // The first case; its patched output is used again below for the second-pass check and for
        // counting the per-deck calls.
        ShaderSourcePatcher.Patched unbound = ShaderSourcePatcher.apply(unboundPack, """
                #version 120
                void GetVolumetricClouds() {
                    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);
                    noise = pow2(noise / total);
                    float higherPlaneAltitude = cloudAltitude + cloudStretch;
                    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;
                    int sampleCount = int(planeDistanceDif / stepMult + dither + 1);
                    if (abs(tracePos.y - cloudAltitude) > cloudStretch) break;
                    vec3 cloudPlayerPos = tracePos - cameraPos;
                    cloudShading *= 1.0 + 0.2 * VdotSM3 * (1.0 - opacityFactor) + VdotSM4;
                }
                void GetClouds() {
                    cameraPos += cameraPosOffset;
                    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);
                }
                """);
        // An exact set comparison: a rule that fires without being listed fails as unexpected, and
        // a listed rule that does not fire fails as missing.
        expectRules("unbound", unbound.applied(), List.of(
                "Complementary world position and storm coverage", "Complementary reflection offset",
                "Complementary multi-deck march", "Complementary deck thickness",
                "Complementary deck step clamp",
                "Complementary deck sample floor", "Complementary deck rim",
                "Complementary deck shading range", "Complementary Unbound density from our field"));

        // An older Reimagined release that marches two cloud altitudes.
        ShaderSourcePatcher.Patched doubled = ShaderSourcePatcher.apply(
                "ComplementaryReimagined_r5.5.zip", """
                #version 120
                void GetVolumetricClouds() {
                    tracePosM = ModifyTracePos(tracePos, cloudAltitude);
                    float noise = texture2D(colortex3, coord).b;
                    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;
                    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);
                    float higherPlaneAltitude = cloudAltitude + cloudStretch;
                    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;
                    vec3 cloudPlayerPos = tracePos - cameraPos;
                    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * 0.9 * (0.1 + cloudShading);
                    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.707;
                }
                void GetClouds() {
                    cameraPos += cameraPosOffset;
                    int maxCloudAlt = max(cloudAlt1i, cloudAlt2i);
                    clouds = GetVolumetricClouds(minCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);
                    clouds = GetVolumetricClouds(maxCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);
                }
                """);
        // This older source marches two altitudes, so its expected list differs from the
        // single-call source's list. It includes no multi-deck march rule, for example.
        expectRules("reimagined-double", doubled.applied(), List.of(
                "Complementary world position and storm coverage", "Complementary reflection offset",
                "Complementary deck thickness", "Complementary deck rim",
                "Complementary Reimagined presence from our field",
                "Complementary Reimagined self-shadowing from our field",
                "Complementary Reimagined probe frame",
                "Complementary Reimagined storm darkening",
                "Complementary Reimagined storm distance contrast"));

        // Feeds the already patched output back in under the same name. If the second pass reports
        // no rules applied, the patcher's edits do not stack.
        ShaderSourcePatcher.Patched twice = ShaderSourcePatcher.apply(unboundPack, unbound.source());
        report("idempotent", twice.applied().isEmpty(),
                "second pass applied " + twice.applied());

        // A newer release whose march also takes sunVec and viewPos.
        ShaderSourcePatcher.Patched current = ShaderSourcePatcher.apply(
                "ComplementaryReimagined_r5.7.1 + EuphoriaPatches_1.8.6", """
                #version 120
                vec4 GetVolumetricClouds(int cloudAltitude, float distanceThreshold, inout float cloudLinearDepth, float skyFade, float skyMult0, vec3 cameraPos, vec3 nPlayerPos, float lViewPosM, float VdotS, float VdotU, float dither, vec3 sunVec, vec3 viewPos) {
                    tracePosM = ModifyTracePos(tracePos, cloudAltitude);
                    float noise = texture2D(colortex3, coord).b;
                    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);
                    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;
                    float localCloudStretch = cloudStretch;
                    float higherPlaneAltitude = cloudAltitude + localCloudStretch;
                    float lowerPlaneAltitude  = cloudAltitude - localCloudStretch;
                    vec3 cloudPlayerPos = tracePos - cameraPos;
                    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * (0.1 + cloudShading);
                    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.75;
                }
                void GetClouds() {
                    cameraPos += cameraPosOffset;
                    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither, sunVec, viewPos) ;
                }
                """);
        // Expected rules for the newer signature, whose march also takes sunVec and viewPos. The
        // renamed-pack check below compares its own result against this list.
        expectRules("reimagined-r571", current.applied(), List.of(
                "Complementary world position and storm coverage", "Complementary reflection offset",
                "Complementary multi-deck march", "Complementary deck rim",
                "Complementary Reimagined presence from our field",
                "Complementary Reimagined self-shadowing from our field",
                "Complementary Reimagined probe frame",
                "Complementary Reimagined storm darkening",
                "Complementary Reimagined storm distance contrast"));

        // The same source as the first case under a different file name. This check only requires
        // that some rule fires.
        ShaderSourcePatcher.Patched fork = ShaderSourcePatcher.apply(
                "ComplementaryUnbound_r5.5.1+EuphoriaPatches_1.6.zip", """
                #version 120
                void GetVolumetricClouds() {
                    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);
                    noise = pow2(noise / total);
                    float higherPlaneAltitude = cloudAltitude + cloudStretch;
                    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;
                    int sampleCount = int(planeDistanceDif / stepMult + dither + 1);
                    if (abs(tracePos.y - cloudAltitude) > cloudStretch) break;
                    vec3 cloudPlayerPos = tracePos - cameraPos;
                    cloudShading *= 1.0 + 0.2 * VdotSM3 * (1.0 - opacityFactor) + VdotSM4;
                }
                void GetClouds() {
                    cameraPos += cameraPosOffset;
                    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);
                }
                """);
        report("fork-patched", !fork.applied().isEmpty(), "a fork was declined");

        // The same source under an unrelated pack name must get the same rules.
        ShaderSourcePatcher.Patched renamed = ShaderSourcePatcher.apply("Better MC - High", """
                #version 120
                vec4 GetVolumetricClouds(int cloudAltitude, float distanceThreshold, inout float cloudLinearDepth, float skyFade, float skyMult0, vec3 cameraPos, vec3 nPlayerPos, float lViewPosM, float VdotS, float VdotU, float dither, vec3 sunVec, vec3 viewPos) {
                    tracePosM = ModifyTracePos(tracePos, cloudAltitude);
                    float noise = texture2D(colortex3, coord).b;
                    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);
                    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;
                    float localCloudStretch = cloudStretch;
                    float higherPlaneAltitude = cloudAltitude + localCloudStretch;
                    float lowerPlaneAltitude  = cloudAltitude - localCloudStretch;
                    vec3 cloudPlayerPos = tracePos - cameraPos;
                    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * (0.1 + cloudShading);
                    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.75;
                }
                void GetClouds() {
                    cameraPos += cameraPosOffset;
                    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,
                                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither, sunVec, viewPos) ;
                }
                """);
        // Passes only if the two lists hold the same rule names in the same order, because
        // List.equals compares element by element.
        report("renamed-pack", renamed.applied().equals(current.applied()),
                "a renamed pack applied " + renamed.applied());

        // A source without the cloud functions must come back with no rule applied.
        ShaderSourcePatcher.Patched unrelated = ShaderSourcePatcher.apply("SomeOtherPack.zip", """
                #version 120
                void main() { float coverage = noise * 0.5; gl_FragColor = vec4(coverage); }
                """);
        report("unrelated-untouched", unrelated.applied().isEmpty(),
                "an unrelated pack applied " + unrelated.applied());
        // Counts per-deck march calls in the patched output. Splitting on the call prefix gives
        // one more piece than there are matches, and limit -1 keeps trailing empty pieces, so a
        // match at the very end still counts. For example, "aXbXc" split on X gives 3 pieces, so 2
        // matches.
        int emitted = unbound.source()
                .split("GetVolumetricClouds\\(int\\(wu_cloudDeckY", -1).length - 1;
        // The expected count is four calls, one for each deck slot the patched march reads from
        // wu_cloudDeckY.
        report("four-deck-calls", emitted == 4,
                "emitted " + emitted + " per-deck calls, wanted 4");
        // The per-deck calls must repeat the pack's own argument list, including sunVec and viewPos.
        report("march-args-copied",
                current.source().contains("GetVolumetricClouds(int(wu_cloudDeckY.x), thresholdF, cloudLinearDepth, skyFade, skyMult0,")
                && current.source().contains("dither, sunVec, viewPos)"),
                "per-deck calls did not replay the pack's argument list");
    }

    /**
     * Reports missing and unexpected rule names separately.
     */
    private static void expectRules(String label, List<String> applied, List<String> wanted) {
        // missing is wanted minus applied, and extra is applied minus wanted. Example: wanted [A,
        // B] and applied [B, C] give missing [A] and unexpected [C], a FAIL. removeAll drops every
        // copy, so a wanted rule that is applied twice is not reported.
        List<String> missing = new ArrayList<>(wanted);
        missing.removeAll(applied);
        List<String> extra = new ArrayList<>(applied);
        extra.removeAll(wanted);
        report("rules-" + label, missing.isEmpty() && extra.isEmpty(),
                "missing=" + missing + " unexpected=" + extra);
    }

    /** Logs a PASS or FAIL line, with the detail appended on failure. */
    private static void report(String label, boolean ok, String detail) {
        // A failure prints, for example, "[selftest] FAIL idempotent: second pass applied [...]".
        // A pass prints only the verdict and the label.
        WeatherUpdate.LOGGER.info("[selftest] {} {}{}", ok ? "PASS" : "FAIL", label,
                ok ? "" : ": " + detail);
    }

    // === siren self-test: build a warning station, drop a tornado, log the siren ===

    /**
     * Builds the station, takes siren readings before the drop, while the tornado
     * descends and once it is on the ground, then screenshots the station.
     */
    private void buildSirenScript() {
        // Schedule: setup 120, station 160, clear reading 180, drop 200, descending reading 400,
        // on-ground reading 1300, move 1320, screenshot 1360. There is no done step, so the client
        // quits in the tick of that screenshot.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // Keep the tornado from moving away from the station.
            run("/weatherupdate set speed 0.0");
            // A small size, with speed 0 set just above, for the cell the tornado command creates
            // later.
            run("/weatherupdate set size 0.15");
            teleport(BASE_X, VIEW_Y, BASE_Z, 90f, 0f);
        }, false));
        // Blocks and block entities are placed on the server.
        steps.add(new Step(t += 40, "build-station", SelfTest::buildStation, false));
        // This reading comes before any tornado exists, as the baseline for severity, lectern
        // signal and bell state.
        steps.add(new Step(t += 20, "clear-reading", () -> logSiren("clear"), false));
        // The player is teleported back to the start before the tornado command is sent, so the
        // command runs from that same spot.
        steps.add(new Step(t += 20, "drop", () -> {
            teleport(BASE_X, VIEW_Y, BASE_Z, 90f, 0f);
            run("/weatherupdate tornado ef4");
        }, false));
        // Readings at 200 and then 1100 ticks after the drop, labelled for the descent and for the
        // funnel on the ground.
        steps.add(new Step(t += 200, "watch-reading", () -> logSiren("descending"), false));
        steps.add(new Step(t += 900, "warning-reading", () -> logSiren("on-ground"), false));
        // Move next to the station and look at it for the screenshot.
        steps.add(new Step(t += 20, "to-station",
                () -> teleport(3005.5, 102.2, 3004.5, 135f, 20f), false));
        // Taken 40 ticks after the move, with yaw 135 and pitch 20 looking back toward the station
        // from about five blocks east and four south of the lectern.
        steps.add(new Step(t += 40, "01-siren-station", () -> {}, true));
    }

    /** Builds a lectern holding a bound almanac, a comparator and an iron bell at a fixed spot. */
    private static void buildStation() {
        // Runs on the server thread, so the blocks and the lectern's book exist before logSiren
        // reads them.
        withServerPlayer((level, player) -> {
            // The loops cover x and z from -2 to +4 around the pedestal. That makes a 7 by 7 stone
            // floor one block below, with four layers of air above it, leaving room on the +x side
            // for the comparator and bell.
            BlockPos pedestal = new BlockPos(BASE_X, STATION_Y, BASE_Z);
            for (int dx = -2; dx <= 4; dx++) {
                for (int dz = -2; dz <= 4; dz++) {
                    // Stone floor with four layers of air above it.
                    level.setBlock(pedestal.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
                    for (int dy = 0; dy <= 3; dy++) {
                        level.setBlock(pedestal.offset(dx, dy, dz),
                                Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }

            // Lectern, then a comparator reading it, then the bell behind the comparator.
            level.setBlock(pedestal, Blocks.LECTERN.defaultBlockState(), 3);
            BlockPos comparator = pedestal.east();
            // Facing west makes the west side, where the lectern stands, the comparator's input.
            // Its output is then the east side, where the bell stands.
            level.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), 3);
            level.setBlock(comparator.east(), IronBellRegistry.BLOCK.defaultBlockState(), 3);

            // The almanac is bound to the position two blocks above the lectern, and the stack
            // returned by bind is the one the lectern will hold.
            ItemStack almanac = AlmanacBook.bind(pedestal.above(2));
            if (level.getBlockEntity(pedestal) instanceof LecternBlockEntity lectern) {
                lectern.setBook(almanac);
                // setBook does not change the block state. Setting HAS_BOOK and then updating
                // neighbours lets the comparator next to the lectern read the new book.
                level.setBlock(pedestal, level.getBlockState(pedestal).setValue(
                        LecternBlock.HAS_BOOK, true), 3);
                level.updateNeighborsAt(pedestal, Blocks.LECTERN);
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER station built at {}", pedestal);
        });
    }

    /** Logs the storm severity at the siren test site together with the lectern's signal and the bell's state. */
    private static void logSiren(String label) {
        // Also runs on the server thread, in order after the buildStation task that was queued
        // earlier.
        withServerPlayer((level, player) -> {
            BlockPos base = new BlockPos(BASE_X, STATION_Y, BASE_Z);
            // Two blocks east of the lectern, where buildStation put the bell.
            BlockPos bellPos = base.east().east();
            // Severity is sampled from the server's storm sim at the centre of the lectern's block
            // column.
            int severity = StormSeverity.at(ServerWeather.get(level).sim(), base.getX() + 0.5, base.getZ() + 0.5);
            // The lectern's own analog output, read from its block state rather than through the
            // comparator.
            int lecternSignal = level.getBlockState(base).getAnalogOutputSignal(level, base);
            BlockState bell = level.getBlockState(bellPos);
            // hasProperty guards against some other block standing at the bell's position, which
            // would make getValue throw.
            boolean powered = bell.hasProperty(IronBellBlock.POWERED) && bell.getValue(IronBellBlock.POWERED);
            WeatherUpdate.LOGGER.info("[siren] {}: severity={} ({}) lectern={} bell={} powered={}",
                    label, severity, StormSeverity.describe(severity),
                    lecternSignal, bell.getBlock().getName().getString(), powered);
        });
    }

    /**
     * The sky tour: photographs the cloud deck from below, at a grazing angle,
     * from above and from level with it.
     */
    private void buildSkyScript() {
        // Spectator, daylight clock stopped, weather reset.
        int t = SETTLE_TICKS;
        // Schedule: setup 120, below 180/300, grazing 320/420, above 440/560, tilted 580/680,
        // level 700/800. The last entry is a screenshot, so the run ends at 800.
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // Sent after the clear and the gamerules, it puts all tuning back to defaults, so the
            // deck being photographed is the untuned one.
            run("/weatherupdate reset");
        }, false));

        t += 60;
        // Under the deck, looking up.
        steps.add(new Step(t, "to-under", () -> teleport(BASE_X, 120.0, BASE_Z, 0f, -55f), false));
        // 120 ticks pass after the move to y 120 before the first shot looking up at pitch -55.
        t += 120;
        steps.add(new Step(t, "01-deck-from-below", () -> {}, true));

        // The underside at a shallow angle.
        t += 20;
        // At y 150 with yaw 45 and pitch -22, a flatter look along the underside.
        steps.add(new Step(t, "to-under-grazing", () -> teleport(BASE_X, 150.0, BASE_Z, 45f, -22f), false));
        t += 100;
        steps.add(new Step(t, "02-deck-grazing", () -> {}, true));

        // Over the top, looking down, then tilted toward the horizon.
        t += 20;
        // At y 480 with pitch 78 the camera looks almost straight down. The next step keeps that
        // height and flattens to 25.
        steps.add(new Step(t, "to-above", () -> teleport(BASE_X, 480.0, BASE_Z, 0f, 78f), false));
        t += 120;
        steps.add(new Step(t, "03-deck-from-above", () -> {}, true));
        t += 20;
        steps.add(new Step(t, "to-above-tilted", () -> teleport(BASE_X, 480.0, BASE_Z, 0f, 25f), false));
        t += 100;
        steps.add(new Step(t, "04-deck-edge-from-above", () -> {}, true));

        // Level with the deck, looking almost straight ahead.
        t += 20;
        // At y 210, pitch -2 is nearly level, looking along the deck.
        steps.add(new Step(t, "to-level", () -> teleport(BASE_X, 210.0, BASE_Z, 0f, -2f), false));
        t += 100;
        steps.add(new Step(t, "05-deck-into-fog", () -> {}, true));
    }

    /**
     * The shelter tour: checks in the log how far the player is moved by a
     * tornado while shut in a sealed box, after the box is opened, and while
     * standing under a leaf canopy, and how high nearby cows are thrown.
     */
    private void buildShelterScript() {
        // Survival with resistance, so the player is subject to the tornado but survives it.
        int t = SETTLE_TICKS;
        // Single-element arrays, because lambdas can only capture effectively final locals; the
        // steps fill and read these slots when they run.
        double[] sealedStart = new double[3];
        double[] sealedEnd = new double[3];
        double[] openedStart = new double[3];

        // Schedule: setup 120, shelter 160, drop 200, touchdown check 400, sealed reading 520,
        // hole 540, cow samples 550 to 660, opened reading 680, canopy 720, second drop 960, check
        // 1160, canopy reading 1190, done 1210.
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // Survival mode so the player is subject to the tornado, with Resistance 4 for 9999
            // seconds so the player survives it. The trailing true hides the effect's particles.
            run("/gamemode survival");
            run("/effect give @s minecraft:resistance 9999 4 true");
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set size 0.15");
            // Timescale 4 is sent with speed 0 and size 0.15 before any tornado is dropped.
            run("/weatherupdate set timescale 4.0");
            teleport(BASE_X, 100.0, BASE_Z, 0f, 0f);
        }, false));

        // The shelter: a 5x5 stone block from y=96 to y=102 with a 3x3x3 hollow
        // inside, closed on every side.
        t += 40;
        steps.add(new Step(t, "build-shelter", () -> {
            int x = BASE_X;
            int z = BASE_Z;
            // A solid stone block five wide from y 96 to 102, then a 3 by 3 by 3 hollow from y 98
            // to 100. That leaves walls one block thick and two solid layers below the hollow.
            run(String.format("/fill %d %d %d %d %d %d minecraft:stone", x - 2, 96, z - 2, x + 2, 102, z + 2));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x - 1, 98, z - 1, x + 1, 100, z + 1));
            // Centres the player in the hollow, standing on the stone at y 97.
            teleport(x + 0.5, 98.0, z + 0.5, 0f, 0f);
        }, false));

        // A fixed EF5.
        t += 40;
        // The start position is recorded in the same step that sends the tornado command, so the
        // sealed distance covers the whole time from the drop to the reading.
        steps.add(new Step(t, "drop-tornado", () -> {
            run("/weatherupdate tornado ef5");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                sealedStart[0] = mc.player.getX();
                sealedStart[1] = mc.player.getY();
                sealedStart[2] = mc.player.getZ();
            }
        }, false));

        // It takes ticks to descend; log whether it has reached the ground.
        t += 200;
        // 200 ticks after the drop, the client sim is asked whether any funnel is on the ground;
        // see tornadoOnGround.
        steps.add(new Step(t, "await-touchdown", () -> {
            WeatherUpdate.LOGGER.info("[selftest] touchdown={} (nothing physical is allowed before this is true)", tornadoOnGround());
        }, false));

        // SEALED: the box is intact and the player is inside it. Nothing should move them.
        t += 120;
        // Read 320 ticks after the start position was taken. The straight-line distance covers all
        // three axes.
        steps.add(new Step(t, "measure-sealed", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            sealedEnd[0] = mc.player.getX();
            sealedEnd[1] = mc.player.getY();
            sealedEnd[2] = mc.player.getZ();
            double moved = Math.sqrt(
                    sq(sealedEnd[0] - sealedStart[0]) + sq(sealedEnd[1] - sealedStart[1]) + sq(sealedEnd[2] - sealedStart[2]));
            WeatherUpdate.LOGGER.info("[selftest] SEALED: moved {} blocks in 120 ticks under an EF5 (want ~0)", String.format("%.2f", moved));
        }, false));

        // Break a hole in the east wall, and set out six cows on a cleared
        // grass patch beyond it.
        t += 20;
        steps.add(new Step(t, "open-a-hole", () -> {
            int x = BASE_X;
            int z = BASE_Z;
            // Opens the east wall at x+2 over y 98 to 99 and z-1 to z+1, a hole three blocks wide
            // and two high.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x + 2, 98, z - 1, x + 2, 99, z + 1));
            run("/kill @e[type=minecraft:cow]");
            // A grass strip from x+4 to x+16 and z-6 to z+6 at y 96, with clear air from 97 up to
            // 120, outside the opened wall.
            run(String.format("/fill %d %d %d %d %d %d minecraft:grass_block", x + 4, 96, z - 6, x + 16, 96, z + 6));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x + 4, 97, z - 6, x + 16, 120, z + 6));
            // Six cows at y 97 along z = BASE_Z, at x+6, x+8 and so on up to x+16.
            for (int i = 0; i < 6; i++) {
                run(String.format("/summon minecraft:cow %d 97 %d", x + 6 + i * 2, z));
            }
            // The player's position is recorded as the hole opens, as the baseline for the opened
            // reading 140 ticks later.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                openedStart[0] = mc.player.getX();
                openedStart[1] = mc.player.getY();
                openedStart[2] = mc.player.getZ();
            }
        }, false));

        // Record the highest point any cow reaches, sampled every 10 ticks.
        double[] cowPeak = {97.0};
        // Twelve samples, 10 ticks apart, each raising cowPeak to the highest cow y the client
        // sees. The value starts at the summon height of 97.
        for (int i = 0; i < 12; i++) {
            t += 10;
            steps.add(new Step(t, "sample-cows-" + i, () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null) return;
                // Uses the client's entity list, so the heights come from the positions the client
                // has received.
                for (Entity e : mc.level.entitiesForRendering()) {
                    if (e.getType() == EntityType.COW) {
                        cowPeak[0] = Math.max(cowPeak[0], e.getY());
                    }
                }
            }, false));
        }

        t += 20;
        // Logs the distance moved since the hole opened, the current and starting positions, the
        // number of cows alive and their peak height.
        steps.add(new Step(t, "measure-opened", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            double moved = Math.sqrt(
                    sq(mc.player.getX() - openedStart[0]) + sq(mc.player.getY() - openedStart[1]) + sq(mc.player.getZ() - openedStart[2]));
            WeatherUpdate.LOGGER.info("[selftest] OPENED: moved {} blocks in 120 ticks, now at {} {} {} (want: well away from {} {} {})",
                    String.format("%.2f", moved),
                    String.format("%.1f", mc.player.getX()), String.format("%.1f", mc.player.getY()), String.format("%.1f", mc.player.getZ()),
                    String.format("%.1f", openedStart[0]), String.format("%.1f", openedStart[1]), String.format("%.1f", openedStart[2]));

            // The cows were summoned at y=97; anything well above that is the
            // tornado throwing them.
            int cows = 0;
            // Counts the cows that are still present in the client's entity list at this moment.
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e.getType() == EntityType.COW) cows++;
            }
            WeatherUpdate.LOGGER.info(
                    "[selftest] COWS in the open beside it: {} alive, peak height {} (summoned at 97 -- anything well above that is the tornado throwing them)",
                    cows, String.format("%.1f", cowPeak[0]));
        }, true));

        // THE CANOPY: a stone floor with a single layer of oak leaves three
        // blocks above the player, left open past x+13.
        double[] canopyStart = new double[3];
        t += 40;
        // Clears weather, moves 300 blocks east, force-loads a 41 by 41 area, builds the floor and
        // roof, then stands the player under the roof.
        steps.add(new Step(t, "build-canopy", () -> {
            run("/weatherupdate clear");
            int x = 3300;
            int z = BASE_Z;
            // The first teleport moves the player to the new site before the chunks there are
            // force-loaded and filled.
            teleport(x + 0.5, 100.0, z + 0.5, 0f, 0f);
            // 300 blocks from the shelter, past the loaded chunks: load them first, as buildRig does.
            run(String.format("/forceload add %d %d %d %d", x - 20, z - 20, x + 20, z + 20));
            // A 41x41 stone floor with the air above it cleared, then the leaf roof.
            run(String.format("/fill %d %d %d %d %d %d minecraft:stone", x - 20, 97, z - 20, x + 20, 97, z + 20));
            // Air from y 98 to 108 above the stone floor at y 97.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x - 20, 98, z - 20, x + 20, 108, z + 20));
            // Oak leaves at y 101, three blocks above the player's feet, spanning from x-20 to
            // x+13. From x+14 to x+20 the area stays open to the sky.
            run(String.format("/fill %d %d %d %d %d %d minecraft:oak_leaves", x - 20, 101, z - 20, x + 13, 101, z + 20));
            // Stand on the floor, under the leaves.
            teleport(x + 0.5, 98.0, z + 0.5, 0f, 0f);
        }, false));

        t += 240;
        // An EF1, 240 ticks after the canopy is built.
        steps.add(new Step(t, "drop-tornado-canopy", () -> run("/weatherupdate tornado ef1"), false));

        // Give the funnel time to reach the ground, then put the player back
        // under the leaves and start measuring.
        t += 200;
        steps.add(new Step(t, "await-touchdown-canopy", () -> {
            WeatherUpdate.LOGGER.info("[selftest] canopy touchdown={}", tornadoOnGround());
            // The player is put back at the canopy's centre after the touchdown check, and the
            // start position is recorded from there.
            teleport(3300.5, 98.0, 3000.5, 0f, 0f);
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                canopyStart[0] = mc.player.getX();
                canopyStart[1] = mc.player.getY();
                canopyStart[2] = mc.player.getZ();
            }
        }, false));

        // The canopy reading comes 30 ticks after the start was recorded.
        t += 30;
        steps.add(new Step(t, "measure-canopy", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Horizontal distance only, from x and z. The vertical change is reported separately
            // as rise.
            double horizontal = Math.sqrt(sq(mc.player.getX() - canopyStart[0]) + sq(mc.player.getZ() - canopyStart[2]));
            // A rise of 3 or more would put the player at the leaf layer at y 101.
            double rise = mc.player.getY() - canopyStart[1];
            WeatherUpdate.LOGGER.info("[selftest] CANOPY after 30 ticks: moved {} sideways, {} up, now at y={} (want: sideways, and NOT up into the leaves at +3)",
                    String.format("%.2f", horizontal), String.format("%.2f", rise), String.format("%.1f", mc.player.getY()));
        }, false));

        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Square of v, used in the distance formulas.
     */
    private static double sq(double v) {
        return v * v;
    }

    /** Whether any of the client's cells currently has its funnel on the ground. */
    private static boolean tornadoOnGround() {
        // Reads the client's sim, so it reflects the state the client has received. Without a
        // client instance it reports false.
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null) return false;
        // Returns true at the first cell with a grounded funnel. Cells without a tornado are
        // skipped.
        for (StormCell cell : client.sim().cells()) {
            Tornado funnel = cell.tornado();
            if (funnel != null && funnel.onGround()) return true;
        }
        return false;
    }

    /**
     * The tornado tour: drops an EF0, an EF3 and an EF5 in turn and photographs
     * each while forming, descending, mature and from farther away.
     */
    private void buildTornadoScript() {
        // Each strength takes 660 ticks: clear, drop 40 ticks later, settle 160, move 20, then
        // shots at +30, +90 and +200, a far move and a far shot. The ef5 far shot at 2100 is the
        // last step, so the run ends there.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // No cloud cover, no drift, small cells.
            run("/weatherupdate set cloudcover 0.0");
            // Speed 0 and size 0.15 are set once in setup and apply to all three drops.
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set size 0.15");
            teleport(BASE_X, VIEW_Y, BASE_Z, 90f, 0f);
        }, false));

        // The strength names are passed straight into the tornado command and into the step
        // labels.
        for (String ef : new String[]{"ef0", "ef3", "ef5"}) {
            // Each round starts by clearing the previous tornado and returning to the start
            // position.
            t += 40;
            steps.add(new Step(t, "clear-" + ef, () -> {
                run("/weatherupdate clear");
                teleport(BASE_X, VIEW_Y, BASE_Z, 90f, 0f);
            }, false));

            t += 40;
            // Dropped with the player at the start position, 40 ticks after the clear.
            steps.add(new Step(t, "drop-" + ef, () -> run("/weatherupdate tornado " + ef), false));

            t += 160;
            steps.add(new Step(t, "settle-" + ef, () -> {}, false));

            // 260 blocks out along +x, looking back toward the funnel.
            t += 20;
            // At x 3260, y 150 and yaw 90 the camera faces -X toward BASE_X, with pitch -12
            // looking slightly up.
            steps.add(new Step(t, "to-near", () -> teleport(3260.0, 150.0, BASE_Z, 90f, -12f), false));

            t += 30;
            // The three shots are taken 30, 120 and 320 ticks after the move, labelled forming,
            // descending and mature.
            steps.add(new Step(t, "01-" + ef + "-forming", () -> {}, true));
            t += 90;
            steps.add(new Step(t, "02-" + ef + "-descending", () -> {}, true));
            t += 200;
            steps.add(new Step(t, "03-" + ef + "-mature", () -> {}, true));

            // A wider view from farther out.
            t += 20;
            // At x 3620, y 160 and yaw 90, pitch -5 looks slightly up for the wide shot.
            steps.add(new Step(t, "to-far", () -> teleport(3620.0, 160.0, BASE_Z, 90f, -5f), false));
            t += 60;
            steps.add(new Step(t, "04-" + ef + "-far", () -> {}, true));
        }
    }

    /**
     * The tower tour: spawns a thunderstorm and then a shower and photographs
     * each from 700 and from 1400 blocks away along +x.
     */
    private void buildTowerScript() {
        // Spectator, daylight stopped, no drift, no background cloud cover.
        int t = SETTLE_TICKS;
        // Schedule per storm type: clear, spawn 40 ticks later, 200 ticks to develop, then shots
        // from 700 and 1400 blocks, 560 ticks a round. Done is at 1260.
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.35");
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set cloudcover 0.0");
            // Height 100 is sent with size 0.35, speed 0 and cloud cover 0 before either storm is
            // spawned.
            run("/weatherupdate set height 100");
            teleport(BASE_X, VIEW_Y, BASE_Z, 90f, 0f);
        }, false));

        // The type names are passed straight into the spawn command and into the step labels.
        for (String type : new String[]{"thunderstorm", "shower"}) {
            t += 40;
            steps.add(new Step(t, "clear-" + type, () -> run("/weatherupdate clear"), false));

            t += 40;
            // The storm is spawned with the player at BASE, 40 ticks after the clear.
            steps.add(new Step(t, "spawn-" + type, () -> run("/weatherupdate spawn " + type), false));

            // Let the cell develop.
            t += 200;
            steps.add(new Step(t, "settle-" + type, () -> {}, false));

            // 700 blocks out, looking back at the storm.
            t += 20;
            // At x 3700 and y 235, yaw 90 faces -X back toward the spawn spot, and pitch 12 looks
            // slightly down.
            steps.add(new Step(t, "to-700-" + type, () -> teleport(3700.0, 235.0, BASE_Z, 90f, 12f), false));
            t += 120;
            steps.add(new Step(t, "01-" + type + "-from-700", () -> {}, true));

            // 1400 blocks out.
            t += 20;
            // At x 4400 and y 245 with pitch 6, looking further out toward the horizon.
            steps.add(new Step(t, "to-1400-" + type, () -> teleport(4400.0, 245.0, BASE_Z, 90f, 6f), false));
            t += 120;
            steps.add(new Step(t, "02-" + type + "-from-1400", () -> {}, true));
        }

        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Puts the first bound almanac in the inventory into the player's hand, moving it to the hotbar if needed. */
    private static void selectAlmanac() {
        // Works on the client's copy of the inventory. When the almanac is outside the hotbar, the
        // server is asked to put a copy of it in hotbar slot 0.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Inventory inv = mc.player.getInventory();
        // Scans in slot order and stops at the first bound almanac, so with two bound books the
        // lower slot wins.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (AlmanacBook.isBound(inv.getItem(i))) {
                // Slots 0 to 8 are the hotbar, so the almanac can be selected where it already is.
                if (i < 9) {
                    inv.selected = i;
                } else {
                    // container.i names the same inventory slot as index i here. The command runs
                    // on the server when its packet arrives, while the selection below changes at
                    // once on the client.
                    run("/item replace entity @s hotbar.0 from entity @s container." + i);
                    inv.selected = 0;
                }
                WeatherUpdate.LOGGER.info("[selftest] holding the bound almanac from slot {}", i);
                return;
            }
        }
        // Logged when no slot holds a bound almanac. The selected slot is then left unchanged.
        WeatherUpdate.LOGGER.info("[selftest] no bound almanac in the inventory to hold");
    }

    /** Brings the nearest allay to the player and right-clicks it with the main hand. */
    private static void interactWithNearestAllay() {
        // Pulls the nearest allay to the player by command, then right-clicks whichever allay the
        // client sees nearest, holding the current main-hand item.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null || mc.level == null) return;
        // The /tp runs on the server when its packet arrives. The client's search below may still
        // see the allay's old position.
        run("/tp @e[type=minecraft:allay,limit=1,sort=nearest] ~ ~ ~");
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        // A linear search over the client's entities for the smallest squared distance. Squared
        // values compare the same as real distances, so no root is needed until the log.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof Allay)) continue;
            double d = e.distanceToSqr(mc.player);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest == null) {
            WeatherUpdate.LOGGER.info("[selftest] no allay on the client to right-click");
            return;
        }
        // Goes through the client's game mode, the same path a player's right-click takes.
        InteractionResult result = mc.gameMode.interact(mc.player, nearest, InteractionHand.MAIN_HAND);
        WeatherUpdate.LOGGER.info("[selftest] right-clicked the allay at {} blocks, holding {} -> {}",
                String.format("%.1f", Math.sqrt(best)), mc.player.getMainHandItem().getItem(), result);
    }

    /** Logs what every allay on the server is carrying and how far it is from the almanac table. */
    private static void probeCourier() {
        // Runs on the server thread. It logs one line per allay, or a single line saying none
        // exists.
        withServerPlayer((level, player) -> {
            // The almanac table's position as used by the allay-return and handover scripts.
            BlockPos table = new BlockPos(BASE_X, 100, BASE_Z);
            boolean tableThere = level.getBlockEntity(table) instanceof AlmanacTableBlockEntity;
            // Whether the server level has weather access, logged with each courier.
            boolean simThere = WeatherAccess.of(level) != null;
            boolean found = false;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay allay) {
                    found = true;
                    ItemStack held = allay.getItemInHand(InteractionHand.MAIN_HAND);
                    // Distance from the allay to a point 1.6 blocks above the centre of the table
                    // block.
                    double distance = allay.position()
                            .distanceTo(new Vec3(table.getX() + 0.5, table.getY() + 1.6, table.getZ() + 0.5));
                    WeatherUpdate.LOGGER.info("[selftest] courier: held={} bound={} writtenAt={} y={} distToTable={} tableThere={} simThere={}",
                            held.getItem(), AlmanacBook.isBound(held), AlmanacBook.writtenAt(held),
                            String.format("%.1f", allay.getY()), String.format("%.1f", distance),
                            tableThere, simThere);
                }
            }
            if (!found) {
                WeatherUpdate.LOGGER.info("[selftest] courier: NO allay on the server at all");
            }
        });
    }

    /**
     * Runs on the server thread against the first player, removing the first bound almanac from
     * that player's inventory.
     */
    private static void launchStaleCourier() {
        // Backdate the almanac's written tick so the courier treats it as due.
        withServerPlayer((level, player) -> {
            // Stays empty if no slot holds a bound almanac, which makes the method log and stop.
            ItemStack almanac = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacBook.isBound(s)) {
                    almanac = s.copy();
                    // The stack is copied and its slot emptied, so the almanac moves to the allay
                    // rather than being duplicated.
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    break;
                }
            }
            if (almanac.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER nothing bound to launch");
                return;
            }
            // 168000 ticks is seven in-game days of 24000 ticks each, counted back from the
            // current game time.
            long stale = level.getGameTime() - 168_000L;
            // getOrDefault with CustomData.EMPTY covers a stack with no custom data. The tag is
            // edited as a copy and stored back as a new component.
            CompoundTag tag = almanac.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putLong("weatherupdate_almanac_written", stale);
            almanac.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            // create can return null, in which case the method stops. The almanac has already left
            // the inventory by then.
            Allay allay = EntityType.ALLAY.create(level);
            if (allay == null)
                return;
            // Placed at the table's column centre, six blocks below the level's build limit. With
            // a build limit of 320 that is y 314.
            allay.setPos(3000.5, level.getMaxBuildHeight() - 6, 3000.5);
            allay.setItemInHand(InteractionHand.MAIN_HAND, almanac);
            level.addFreshEntity(allay);
            WeatherUpdate.LOGGER.info(
                    "[selftest] SERVER launched a courier at y={} with an almanac written at tick {} (now {}), so it is due",
                    allay.getY(), stale, level.getGameTime());
        });
    }

    /**
     * Time of the previous sampleFrame call, 0 until the first call.
     */
    private static long lastFrameNanos;

    /**
     * Each call stores the nanoseconds since the previous call, but only while sampling is on. The
     * timestamp is updated on every call, so the first gap after sampling starts is measured from
     * the previous frame and not from a stale time.
     */
    public static void sampleFrame() {
        long now = System.nanoTime();
        // Skips the very first call, which has no earlier frame to measure from.
        if (sampling && lastFrameNanos != 0)
            frameSamples.add(now - lastFrameNanos);
        lastFrameNanos = now;
    }

    /** 33 ms is twice the frame of a 60 fps client. */
    private static void reportFrameTimes(String label) {
        // With fewer than 20 samples it reports only the count.
        if (frameSamples.size() < 20) {
            WeatherUpdate.LOGGER.info("[selftest] {}: too few samples ({})", label, frameSamples.size());
            return;
        }
        List<Long> sorted = new ArrayList<>(frameSamples);
        sorted.sort(Long::compare);
        // Sorts a copy, leaving the shared list as collected. For 200 samples the median is index
        // 100 and p99 is index (int)(200 × 0.99) = 198, the 199th smallest. With an even count the
        // median is the upper of the two middle values.
        long median = sorted.get(sorted.size() / 2);
        long p99 = sorted.get((int) (sorted.size() * 0.99));
        long worst = sorted.get(sorted.size() - 1);
        // Frames longer than 33,000,000 ns, that is 33 ms.
        long over33 = sorted.stream().filter(value -> value > 33_000_000L).count();
        WeatherUpdate.LOGGER.info("[selftest] FRAMETIME {}: n={} median={}ms p99={}ms worst={}ms  frames>33ms={}",
                label, sorted.size(), String.format("%.1f", median / 1e6), String.format("%.1f", p99 / 1e6),
                String.format("%.1f", worst / 1e6), over33);
    }

    /**
     * Schedule: setup 120, then the twelve commands 25 ticks apart from 145 to 420, restore 460,
     * done 480.
     */
    private void buildCommandScript() {
        int t = SETTLE_TICKS;

        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");
            teleport(BASE_X, 100, BASE_Z, 90, 0);
        }, false));

        // Player-facing subcommands, bare and with arguments.
        String[] commands = {
                "/weather",
                "/weather help",
                "/weather nearby",
                "/weather set",
                "/weather set storms",
                "/weather set storms frequent",
                "/weather set storms normal",
                "/weather set size huge",
                "/weather set size default",
                "/weather set storms torrential",
                "/weather rain 600",
                "/weather forecast"
        };

        // command is the loop variable of an enhanced for, captured by each lambda for its own
        // command.
        for (String command : commands) {
            steps.add(new Step(t += 25, "run " + command, () -> {
                // A header line is logged just before each command is sent, so the command's
                // logged output follows its header.
                WeatherUpdate.LOGGER.info("[selftest] === {}", command);
                run(command);
            }, false));
        }

        // Restores tuning changed by the set commands above.
        steps.add(new Step(t += 40, "restore", () -> run("/weatherupdate reset"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Logs every writable or written book in the first player's inventory, bound or not, numbering
     * them in slot order.
     */
    private static void logAllAlmanacs(String label) {
        withServerPlayer((level, player) -> {
            int n = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                // Counts both book kinds, so a book that is still writable also appears, with 0
                // pages.
                if (s.is(Items.WRITTEN_BOOK) || s.is(Items.WRITABLE_BOOK)) {
                    n++;
                    // Only written books carry this component. It is null for a book and quill,
                    // which is logged as 0 pages.
                    WrittenBookContent content = s.get(DataComponents.WRITTEN_BOOK_CONTENT);
                    WeatherUpdate.LOGGER.info(
                            "[selftest] {} book #{} slot={} x{} name='{}' pages={} linkedTo={} writtenAt={}",
                            label, n, i, s.getCount(), s.getHoverName().getString(),
                            content == null ? 0 : content.pages().size(),
                            AlmanacBook.linkedTable(s), AlmanacBook.writtenAt(s));
                    // Only the first page is printed, with line breaks turned into " | " so it
                    // fits on one log line.
                    if (content != null && !content.pages().isEmpty())
                        WeatherUpdate.LOGGER.info("[selftest]     page: {}",
                                content.pages().get(0).raw().getString().replace("\n", " | "));
                }
            }
            WeatherUpdate.LOGGER.info("[selftest] {}: {} book(s) in inventory, creative={}", label, n,
                    player.getAbilities().instabuild);
        });
    }

    /**
     * Runs on the server thread against the first player, but counts bound almanacs across every
     * player and every entity in the level.
     */
    private static void censusAlmanacs(String label, int expectCarried, int expectOnCourier, int expectWritten) {
        withServerPlayer((level, player) -> {
            int carried = 0, written = 0, onCourier = 0, onGround = 0;
            // carried adds the stack counts of bound almanacs, and written adds those among them
            // that have readings.
            for (ServerPlayer other : level.players()) {
                for (int i = 0; i < other.getInventory().getContainerSize(); i++) {
                    ItemStack s = other.getInventory().getItem(i);
                    if (AlmanacBook.isBound(s)) {
                        carried += s.getCount();
                        if (AlmanacBook.hasReadings(s))
                            written += s.getCount();
                    }
                }
            }
            // Counts each allay holding a bound almanac once, whatever its stack size.
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay allay
                        && AlmanacBook.isBound(allay.getItemInHand(InteractionHand.MAIN_HAND)))
                    onCourier++;
            }
            // Any bound almanac lying on the ground counts against a pass, since the expected
            // onGround is always 0.
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemEntity item
                        && AlmanacBook.isBound(item.getItem()))
                    onGround += item.getItem().getCount();
            }
            // Example: the after-handover census passes with carried=1, onCourier=1, onGround=0
            // and written=1. Any difference in a single count makes it a FAIL.
            boolean ok = carried == expectCarried && onCourier == expectOnCourier && onGround == 0
                    && written == expectWritten;
            WeatherUpdate.LOGGER.info(
                    "[selftest] {} {}: carried={} (want {}), onCourier={} (want {}), onGround={} (want 0), "
                            + "written={} (want {}), creative={}",
                    ok ? "PASS" : "FAIL", label, carried, expectCarried, onCourier, expectOnCourier,
                    onGround, written, expectWritten, player.getAbilities().instabuild);
        });
    }

    /**
     * Logs the first written book in the first player's inventory with its link, written tick,
     * page count, title and every page.
     */
    private static void logAlmanac() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                // Skips anything that is not a written book, so an unbound book and quill is
                // passed over.
                if (!s.is(Items.WRITTEN_BOOK))
                    continue;
                BlockPos link = AlmanacBook.linkedTable(s);
                WrittenBookContent content = s.get(DataComponents.WRITTEN_BOOK_CONTENT);
                WeatherUpdate.LOGGER.info(
                        "[selftest] SERVER almanac: linkedTo={} writtenAtTick={} pages={} title={}",
                        link, AlmanacBook.writtenAt(s),
                        content == null ? -1 : content.pages().size(),
                        content == null ? "-" : content.title().raw());
                if (content != null)
                    for (Filterable<Component> page : content.pages())
                        WeatherUpdate.LOGGER.info("[selftest]   page: {}",
                                page.raw().getString().replace("\n", " | "));
                // Stops after the first written book.
                return;
            }
            // Reached only if no slot holds a written book at all.
            WeatherUpdate.LOGGER.info("[selftest] SERVER no written book -- binding failed");
        });
    }

    /**
     * Moves the first bound almanac from the first player's inventory to a newly spawned allay.
     */
    private static void giveAlmanacToAllay() {
        withServerPlayer((level, player) -> {
            ItemStack almanac = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacBook.isBound(s)) {
                    // Copied and then removed from the slot, so only the allay holds it.
                    almanac = s.copy();
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    break;
                }
            }
            if (almanac.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER no bound almanac to hand over");
                return;
            }
            // create can return null, in which case the method stops. The almanac has already left
            // the inventory by then.
            Allay allay = EntityType.ALLAY.create(level);
            if (allay == null)
                return;
            // Spawned at the centre of the block one east and one south of the table, at y 101.
            allay.setPos(3001.5, 101, 3001.5);
            allay.setItemInHand(InteractionHand.MAIN_HAND, almanac);
            level.addFreshEntity(allay);
            WeatherUpdate.LOGGER.info("[selftest] SERVER handed the almanac to an Allay at y=101");
        });
    }

    /**
     * Logs every allay on the server, its height, whether what it holds is bound, its written tick
     * and its first page.
     */
    private static void logCourier() {
        withServerPlayer((level, player) -> {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay allay) {
                    ItemStack held = allay.getItemInHand(InteractionHand.MAIN_HAND);
                    // Null when the allay holds anything other than a written book, which is
                    // logged as "-".
                    WrittenBookContent content = held.get(DataComponents.WRITTEN_BOOK_CONTENT);
                    WeatherUpdate.LOGGER.info("[selftest] SERVER allay y={} bound={} writtenAt={} page={}",
                            String.format("%.1f", allay.getY()), AlmanacBook.isBound(held),
                            AlmanacBook.writtenAt(held),
                            content == null || content.pages().isEmpty() ? "-"
                                    : content.pages().get(0).raw().getString().replace("\n", " | "));
                }
            }
        });
    }

    /**
     * Logs the first filled map in the first player's inventory, or a failure line if there is
     * none.
     */
    private static void logChartInInventory() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (!s.is(Items.FILLED_MAP))
                    continue;
                // The map's saved data can be null, in which case scale and pixel count print as
                // "?".
                MapItemSavedData data = MapItem.getSavedData(s, level);
                WeatherUpdate.LOGGER.info(
                        "[selftest] SERVER inventory slot {}: filled_map marked={} scale={} nonBlank={}",
                        i, AlmanacCharts.isChart(s), data == null ? "?" : data.scale,
                        data == null ? "?" : countNonBlank(data.colors));
                return;
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER no filled map in inventory -- take-map failed");
        });
    }

    /**
     * Moves the first chart in the first player's inventory into a new item frame. If there is no
     * chart, it logs that and adds nothing.
     */
    private static void hangChartInFrame() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacCharts.isChart(s)) {
                    // The chart is copied and its slot emptied, so it ends up only in the frame.
                    ItemStack map = s.copy();
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    // A frame at (BASE_X, 101, BASE_Z) facing south attaches to the block north of
                    // it, the wall built at z-1 in the frame script.
                    ItemFrame frame =
                            new ItemFrame(level, new BlockPos(BASE_X, 101, BASE_Z),
                                    Direction.SOUTH);
                    frame.setItem(map, false);
                    level.addFreshEntity(frame);
                    WeatherUpdate.LOGGER.info("[selftest] SERVER hung almanac chart in an item frame");
                    return;
                }
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER no almanac chart to hang");
        });
    }

    private static void logFramedMap() {
        // The client world first, then the server's.
        var mc = Minecraft.getInstance();
        // Without a client level, neither the client nor the server side is logged.
        if (mc.level == null)
            return;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof ItemFrame frame && !frame.getItem().isEmpty()) {
                ItemStack s = frame.getItem();
                // Reads the map data the client holds for this map id. Null means the client never
                // received it, which the log marks as never synced.
                MapItemSavedData data = MapItem.getSavedData(s, mc.level);
                WeatherUpdate.LOGGER.info(
                        "[selftest] CLIENT framed map: marked={} data={} nonBlank={} palette={}",
                        AlmanacCharts.isChart(s), data == null ? "NULL (never synced)" : "present",
                        data == null ? -1 : countNonBlank(data.colors), data == null ? "-" : paletteSummary(data.colors));
            }
        }
        // The server's view, queued to the server thread and logged after the client lines.
        withServerPlayer((level, player) -> {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemFrame frame && !frame.getItem().isEmpty()) {
                    // The same map read from the server's saved data, for comparison with the
                    // client's pixel count and palette.
                    MapItemSavedData data = MapItem.getSavedData(frame.getItem(), level);
                    WeatherUpdate.LOGGER.info(
                            "[selftest] SERVER framed map: marked={} nonBlank={} palette={}",
                            AlmanacCharts.isChart(frame.getItem()),
                            data == null ? -1 : countNonBlank(data.colors),
                            data == null ? "-" : paletteSummary(data.colors));
                }
            }
        });
    }

    /** The five most frequent color indices with their counts. */
    private static String paletteSummary(byte[] colors) {
        // Counts how often each colour byte occurs, whether the array is full or empty.
        Map<Byte, Integer> counts = new HashMap<>();
        for (byte b : colors)
            counts.merge(b, 1, Integer::sum);
        // Sorts by count, highest first, keeps five entries and prints each as index x count. &
        // 255 shows bytes as 0 to 255, so {0, 0, 0, -128} gives "0x3 128x1". Ties come out in the
        // map's own order, and an empty array gives "empty".
        return counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(5)
                .map(e -> (e.getKey() & 255) + "x" + e.getValue())
                .reduce((a, b) -> a + " " + b).orElse("empty");
    }

    /**
     * Runs on the server thread against the first player, placing the table and opening its menu
     * for that player.
     */
    private static void openCartographyTable(int x, int y, int z) {
        withServerPlayer((level, player) -> {
            BlockPos pos = new BlockPos(x, y, z);
            // The /setblock typed before this travels to the server as a packet and may run after
            // this task, so the table is placed here too.
            level.setBlockAndUpdate(pos, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
            // Null if the block at that position offers no menu, in which case the method logs and
            // stops.
            MenuProvider provider =
                    level.getBlockState(pos).getMenuProvider(level, pos);
            if (provider == null) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER cartography table has no menu provider");
                return;
            }
            // The menu opens on the server for the first player, and zoomChart later reads it from
            // player.containerMenu.
            player.openMenu(provider);
            WeatherUpdate.LOGGER.info("[selftest] SERVER opened {}", player.containerMenu.getClass().getSimpleName());
        });
    }

    /**
     * Takes the chart out of the first framed item frame, runs up to four cartography passes and
     * hangs the result in a new frame.
     */
    private static void zoomChart() {
        withServerPlayer((level, player) -> {
            AbstractContainerMenu menu = player.containerMenu;
            // Requires the menu opened by openCartographyTable to still be open. Otherwise it logs
            // which menu is open and stops.
            if (!(menu instanceof CartographyTableMenu)) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER menu is {}, not a cartography table",
                        menu.getClass().getSimpleName());
                return;
            }
            // Stays empty if no frame holds a chart, which makes the method log and stop.
            ItemStack map = ItemStack.EMPTY;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemFrame frame
                        && AlmanacCharts.isChart(frame.getItem())) {
                    map = frame.getItem().copy();
                    frame.setItem(ItemStack.EMPTY, false);
                    break;
                }
            }
            if (map.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER no almanac chart to zoom");
                return;
            }
            // One cartography pass per zoom level, each extending the last.
            MapItemSavedData before = MapItem.getSavedData(map, level);
            WeatherUpdate.LOGGER.info("[selftest] SERVER before zoom: marked={} scale={}",
                    AlmanacCharts.isChart(map), before == null ? "?" : before.scale);
            // Each pass feeds the previous result back in, and an empty result ends the loop. A
            // vanilla map's scale runs from 0 to 4, so four passes take a scale-0 chart to the
            // largest scale.
            for (int pass = 1; pass <= 4 && !map.isEmpty(); pass++)
                map = zoomOnce(menu, level, player, map, pass);
            // The final chart is hung in a new frame at the same spot as before.
            if (!map.isEmpty()) {
                ItemFrame frame =
                        new ItemFrame(level, new BlockPos(BASE_X, 101, BASE_Z),
                                Direction.SOUTH);
                frame.setItem(map, false);
                level.addFreshEntity(frame);
            }
        });
    }

    /**
     * Runs one zoom on an open cartography menu and returns the result, or an empty stack if the
     * menu produced none.
     */
    private static ItemStack zoomOnce(AbstractContainerMenu menu,
            ServerLevel level, ServerPlayer player, ItemStack map, int pass) {
        // Slot 0 takes the map and slot 1 the paper. The result slot is read right after, relying
        // on the menu to fill it when its slots change.
        menu.getSlot(0).set(map);
        menu.getSlot(1).set(new ItemStack(Items.PAPER));
        // An empty result means this map plus paper gave no zoomed copy, so the caller stops.
        ItemStack result = menu.getSlot(2).getItem();
        if (result.isEmpty()) {
            WeatherUpdate.LOGGER.info("[selftest] SERVER pass {}: cartography produced NO result for a almanac chart", pass);
            return ItemStack.EMPTY;
        }
        // onTake runs the menu's own take handling for the player, as if the player had taken the
        // result.
        menu.getSlot(2).onTake(player, result);
        MapItemSavedData after = MapItem.getSavedData(result, level);
        WeatherUpdate.LOGGER.info("[selftest] SERVER pass {}: marked={} scale={} nonBlank={}", pass,
                AlmanacCharts.isChart(result), after == null ? "?" : after.scale,
                after == null ? -1 : countNonBlank(after.colors));
        return result;
    }

    /** Run on the integrated server thread, with its level for the client's dimension and its first player. */
    private static void withServerPlayer(BiConsumer<ServerLevel, ServerPlayer> body) {
        // The shared route for server-side probes. The body runs later on the integrated server
        // thread and never on the client thread.
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null || mc.level == null)
            return;
        // The dimension is read here on the client thread, before the hop, and the server looks up
        // its own level for it.
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            // Without a server level for that dimension, or with no player online, the body is
            // skipped silently.
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (level == null || players.isEmpty())
                return;
            // Always the first player in the server's list, so in a session with several players
            // it may not be the one driving the script.
            body.accept(level, players.get(0));
        });
    }

    /**
     * Releases count bottles on the server thread, all from one point near the player.
     */
    private static void throwBottles(int count, boolean lingering) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null || mc.player == null)
            return;
        // Position and dimension are read on the client thread, so every bottle in the batch uses
        // the same snapshot even if the player moves before the task runs.
        ResourceKey<Level> dim = mc.level.dimension();
        // Taken now, before the hop to the server thread.
        double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null)
                return;
            for (int i = 0; i < count; i++) {
                ThrownLightningBottle bottle =
                        new ThrownLightningBottle(LightningBottles.THROWN_TYPE,
                                level);
                bottle.setLingering(lingering);
                // Two blocks east of the player and half a block up. In the bottles script this is
                // the zombie's column.
                bottle.setPos(px + 2, py + 0.5, pz);
                // Straight down at speed 0.6 with no inaccuracy, so every bottle follows the same
                // path.
                bottle.shoot(0, -1, 0, 0.6f, 0);
                level.addFreshEntity(bottle);
            }
        });
    }

    /** Counts the lightning bolts still alive in the player's dimension, on the server thread. */
    private static void logBolts() {
        // Counts the lightning bolts that exist on the server for the client's dimension, on the
        // server thread.
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null) return;
            int bolts = 0;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof LightningBolt) bolts++;
            }
            // The message always says 40, the volley size used by the bottles script, and prints
            // the mod's fizzle constant beside the count.
            WeatherUpdate.LOGGER.info("[selftest] SERVER 40 splash bottles thrown -> {} bolts still alive (fizzle constant is {})",
                    bolts, LightningBottles.FIZZLE_CHANCE);
        });
    }

    /** Reports every effect cloud and every zombie, with its shocked state and distance to the nearest cloud. */
    private static void logShocked() {
        // Queued to the server thread. It logs each effect cloud with its radius and remaining
        // ticks, then each zombie with its health, shocked state and distance to the nearest
        // cloud.
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null) return;
            StringBuilder clouds = new StringBuilder();
            ArrayList<Zombie> subjects = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (e instanceof AreaEffectCloud cloud) {
                    // Remaining ticks are the duration minus the ticks the cloud has already
                    // lived.
                    clouds.append(String.format("cloud r=%.2f left=%d ", cloud.getRadius(),
                            cloud.getDuration() - cloud.tickCount));
                }
                if (e instanceof Zombie zombie) subjects.add(zombie);
            }
            StringBuilder mobs = new StringBuilder();
            for (Zombie zombie : subjects) {
                // The null check covers an effect that is not registered, in which case shocked
                // reads false.
                boolean shocked = ShockedEffect.INSTANCE != null && zombie.hasEffect(ShockedEffect.INSTANCE);
                // Double.MAX_VALUE stands for "no cloud found" and is printed as "-".
                double nearest = Double.MAX_VALUE;
                for (Entity e : level.getAllEntities()) {
                    if (e instanceof AreaEffectCloud cloud) nearest = Math.min(nearest, zombie.distanceTo(cloud));
                }
                mobs.append(String.format("zombie hp=%.1f shocked=%s distToCloud=%s ",
                        zombie.getHealth(), shocked,
                        nearest == Double.MAX_VALUE ? "-" : String.format("%.2f", nearest)));
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER {}| {}",
                    clouds.length() == 0 ? "no cloud " : clouds.toString(),
                    mobs.length() == 0 ? "no test mob" : mobs.toString());
        });
    }

    /** Right-clicks the top face of the given block with the main hand. */
    private static void useOnBlock(int x, int y, int z) {
        // Does nothing without a player or a game mode.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return;
        BlockPos pos = new BlockPos(x, y, z);
        // Aims at the centre of the top face, with inside set to false, the same hit a player
        // clicking the top of the block produces.
        BlockHitResult hit = new BlockHitResult(new Vec3(x + 0.5, y + 1.0, z + 0.5), Direction.UP, pos, false);
        // Goes through the client's game mode, so the server sees an ordinary item use on the
        // block.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
    }

    /** What the almanac table holds, as the client and the server each see it. */
    private static void logContent() {
        // Reads the table at (BASE_X, 100, BASE_Z) on the client first, then queues the same
        // reading on the server thread.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Anything other than the almanac table's block entity leaves held as "-" and marked
        // false.
        BlockEntity be = mc.level.getBlockEntity(new BlockPos(BASE_X, 100, BASE_Z));
        String held = "-";
        boolean radar = false;
        if (be instanceof AlmanacTableBlockEntity table) {
            held = table.getMap().isEmpty() ? "empty" : table.getMap().getDescriptionId();
            radar = AlmanacCharts.isChart(table.getMap());
        }
        // Map data only exists on the client once it has been received, so NULL here with a map on
        // the table means the data never arrived.
        String clientData = "no-map";
        if (be instanceof AlmanacTableBlockEntity table && !table.getMap().isEmpty()) {
            MapItemSavedData data = MapItem.getSavedData(table.getMap(), mc.level);
            clientData = data == null ? "NULL (client has no map data)"
                    : "colors=" + data.colors.length + " nonBlank=" + countNonBlank(data.colors);
        }
        WeatherUpdate.LOGGER.info("[selftest] client map data: {}", clientData);
        WeatherUpdate.LOGGER.info("[selftest] almanac table at {},{},{}: block={} holding={} marked={}",
                BASE_X, 100, BASE_Z,
                mc.level.getBlockState(new BlockPos(BASE_X, 100, BASE_Z)).getBlock().getDescriptionId(), held, radar);
        WeatherUpdate.LOGGER.info("[selftest] CLIENT holding: {} (slot {})",
                mc.player.getMainHandItem().isEmpty() ? "nothing" : mc.player.getMainHandItem().getItem().toString(),
                mc.player.getInventory().selected);
        // Logged after the client lines, from the server's block entity and the first player's
        // main hand.
        withServerPlayer((level, player) -> {
            BlockEntity serverBe = level.getBlockEntity(new BlockPos(BASE_X, 100, BASE_Z));
            String serverHeld = serverBe instanceof AlmanacTableBlockEntity table
                    ? table.getMap().isEmpty() ? "empty" : table.getMap().getItem().toString() : "no block entity";
            WeatherUpdate.LOGGER.info("[selftest] SERVER table holding: {} | player holding: {}", serverHeld,
                    player.getMainHandItem().isEmpty() ? "nothing" : player.getMainHandItem().getItem().toString());
        });
    }

    /**
     * Counts pixels whose colour byte is not 0. Index 0 is the map's blank colour, so a fully
     * blank chart returns 0.
     */
    private static int countNonBlank(byte[] colors) {
        int n = 0;
        for (byte b : colors) {
            if (b != 0) n++;
        }
        return n;
    }

    /** The brewing stand beside the table: its block on the client, its three bottle slots on the server. */
    private static void logBrewery() {
        // Reads the brewing stand placed by the content script, three blocks west of BASE_X at
        // (2997, 100, 3000).
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Must match the position buildContentScript uses for the stand.
        BlockPos pos = new BlockPos(2997, 100, BASE_Z);
        WeatherUpdate.LOGGER.info("[selftest] brewing stand block at {} is {}", pos,
                mc.level.getBlockState(pos).getBlock().getDescriptionId());
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        // The dimension is read on the client thread, before the hop to the server thread.
        ResourceKey<Level> dim = mc.level.dimension();
        // Only the server's block entity holds the slot contents. A different block entity at that
        // position prints nothing.
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null) return;
            if (level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand) {
                StringBuilder sb = new StringBuilder();
                // Slots 0 to 2 are the brewing stand's three bottle slots.
                for (int i = 0; i < 3; i++) {
                    sb.append(i).append('=')
                            .append(stand.getItem(i).isEmpty() ? "empty" : stand.getItem(i).getItem().toString())
                            .append(' ');
                }
                WeatherUpdate.LOGGER.info("[selftest] SERVER brewing slots: {}", sb);
            }
        });
    }

    // --- Scenarios -------------------------------------------------------------

    private void buildLayerScript() {
        // Schedule: setup 120, report-camera 160, one-layer shot 280, three layers 300,
        // three-layer shot 420, done 440.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set layers 1");
            teleport(BASE_X, VIEW_Y, BASE_Z, 0.0F, -55.0F);
        }, false));
        t += 40;
        steps.add(new Step(t, "report-camera", SelfTest::logCameraBlock, false));
        t += 120;
        steps.add(new Step(t, "01-one-layer", () -> {}, true));
        t += 20;
        // Switched to three layers 120 ticks before the second shot.
        steps.add(new Step(t, "three-layers", () -> run("/weatherupdate set layers 3"), false));
        t += 120;
        steps.add(new Step(t, "02-three-layers", () -> {}, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Schedule: setup 120, spawn 160, below 340, rise 360, just-above 362, settled 402, back 422,
     * just-below 424, done 444.
     */
    private void buildRainScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // The rain tour works at the world origin instead of BASE, and uses the three-argument
            // teleport, so yaw and pitch are 0.
            teleport(0.0, 120.0, 0.0);
        }, false));
        t += 40;
        steps.add(new Step(t, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        t += 180;
        steps.add(new Step(t, "01-below-deck-raining", SelfTest::logRain, true));
        t += 20;
        steps.add(new Step(t, "rise-above-deck", () -> teleport(0.0, 200.0, 0.0), false));
        // Two ticks after the rise command, to catch the first frames above the deck. The settled
        // reading comes 40 ticks later.
        t += 2;
        steps.add(new Step(t, "02-just-above-deck", SelfTest::logRain, true));
        t += 40;
        steps.add(new Step(t, "03-settled-above-deck", SelfTest::logRain, true));
        t += 20;
        steps.add(new Step(t, "back-below", () -> teleport(0.0, 120.0, 0.0), false));
        // Two ticks after returning below, mirroring the reading just above.
        t += 2;
        steps.add(new Step(t, "04-just-below-deck", SelfTest::logRain, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Schedule: setup 120, before 180, spawn 200, storm shot 320, sprint 340, after-sprint shot
     * 540, unsprint 560, done 580.
     */
    private void buildGameplayScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // 3 is vanilla's default random tick speed, set explicitly so farmland and fire tick
            // at the usual rate.
            run("/gamerule randomTickSpeed 3");
            // Two identical rigs 3000 blocks apart on x, both read by logRig.
            buildRig(0);
            buildRig(3000);
            // At the rig's origin x, 152 high, yaw -90 faces +X along the cauldron row with pitch
            // 10 looking down.
            teleport(0.0, 152.0, 0.0, -90.0F, 10.0F);
        }, false));
        t += 60;
        steps.add(new Step(t, "01-before", SelfTest::logRig, true));
        t += 20;
        steps.add(new Step(t, "spawn-storm", () -> {
            run("/weatherupdate set size 1.0");
            run("/weatherupdate spawn thunderstorm");
        }, false));
        t += 120;
        steps.add(new Step(t, "02-storm-arrived", SelfTest::logRig, true));
        t += 20;
        // 20000 server ticks run as fast as the server can. The next reading comes 200 counted
        // ticks later.
        steps.add(new Step(t, "sprint", () -> run("/tick sprint 20000"), false));
        t += 200;
        steps.add(new Step(t, "03-after-sprint", SelfTest::logRig, true));
        t += 20;
        steps.add(new Step(t, "unsprint", () -> run("/tick sprint stop"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Only the driving client sets up the world; the other one just takes the same view. */
    private void buildMultiplayerScript(boolean setup) {
        // Schedule: setup 120, freeze 280, sky reading 400, done 440.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            // Only mp-setup clears the weather and spawns the storm. mp-observe skips these
            // commands and only takes the same position and view.
            if (setup) {
                run("/weatherupdate clear");
                run("/time set noon");
                run("/gamerule doDaylightCycle false");
                run("/weatherupdate set size 1.0");
                run("/weatherupdate spawn thunderstorm");
            }
            teleport(0.0, 160.0, 0.0, 0.0F, -45.0F);
        }, false));
        t += 160;
        steps.add(new Step(t, "freeze", () -> {
            // Only the setup client freezes ticks, so both clients then log a world that is no
            // longer changing.
            if (setup) run("/tick freeze");
        }, false));
        t += 120;
        // logSky prints the seed, tick and hashes, so the logs of the two clients can be compared
        // line by line.
        steps.add(new Step(t, "01-sky", SelfTest::logSky, true));
        steps.add(new Step(t + 40, "done", () -> {}, false));
    }

    /** Sim tick against day time at normal, frozen and fast tick rates, and across a time skip. */
    private void buildClockScript() {
        // Schedule: readings in pairs 100 ticks apart at normal rate, frozen and rate 60, then one
        // reading each side of an 11000-tick time skip, with done at 780.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/gamerule doDaylightCycle false");
            // The tick rate starts at 20. doDaylightCycle is off, so day time only moves at the
            // /time add later in the script.
            run("/tick rate 20");
            teleport(0.0, 160.0, 0.0, 0.0F, -30.0F);
        }, false));
        t += 40;
        steps.add(new Step(t, "A-normal-start", SelfTest::logClock, false));
        t += 100;
        steps.add(new Step(t, "B-normal-end", SelfTest::logClock, false));
        t += 20;
        // Freezing stops server ticking, while the client keeps counting script ticks, so the two
        // frozen readings are still 100 counted ticks apart.
        steps.add(new Step(t, "freeze", () -> run("/tick freeze"), false));
        t += 40;
        steps.add(new Step(t, "C-frozen-start", SelfTest::logClock, false));
        t += 100;
        steps.add(new Step(t, "D-frozen-end", SelfTest::logClock, false));
        t += 20;
        steps.add(new Step(t, "unfreeze-and-speed-up", () -> {
            run("/tick unfreeze");
            // Sent together in one step: unfreeze first, then rate 60.
            run("/tick rate 60");
        }, false));
        t += 40;
        steps.add(new Step(t, "E-fast-start", SelfTest::logClock, false));
        t += 100;
        steps.add(new Step(t, "F-fast-end", SelfTest::logClock, false));
        t += 20;
        steps.add(new Step(t, "back-to-normal", () -> run("/tick rate 20"), false));
        t += 60;
        steps.add(new Step(t, "G-before-skip", SelfTest::logClock, false));
        t += 20;
        // Adds 11000 to the day time; the readings 60 ticks either side log the sim tick next to
        // the new day time.
        steps.add(new Step(t, "skip-a-night", () -> run("/time add 11000"), false));
        t += 60;
        steps.add(new Step(t, "H-after-skip", SelfTest::logClock, false));
        steps.add(new Step(t + 40, "done", () -> {}, false));
    }

    /** FPS for one to four cloud layers, standing still and then flying. */
    private void buildPerfScript() {
        // For each layer count: set, wait 200 ticks, read while still, fly 25 hops in 100 ticks,
        // read 5 ticks after the last hop. For one layer that is set at 140, still at 340, hops
        // from 344 to 440 and the moving reading at 445.
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set layers 1");
            teleport(0.0, VIEW_Y, 0.0, 0.0F, -35.0F);
        }, false));
        // layers is a per-iteration copy of n, so each lambda logs its own count.
        for (int n = 1; n <= 4; n++) {
            int layers = n;
            t += 20;
            steps.add(new Step(t, "set-" + layers, () -> run("/weatherupdate set layers " + layers), false));
            t += 200;
            steps.add(new Step(t, "still-" + layers, () -> logFps(layers), false));
            // addFlight returns the tick of the last hop, and the moving reading is placed 5 ticks
            // after it.
            t = addFlight(t, layers);
            // The flight ends far from the start, and the next round's still reading is taken
            // wherever that flight ended.
            t += 5;
            steps.add(new Step(t, "moving-" + layers, () -> logFps(layers), false));
        }
        t += 20;
        steps.add(new Step(t, "back-to-one", () -> run("/weatherupdate set layers 1"), false));
        t += 200;
        steps.add(new Step(t, "still-again", () -> logFps(1), false));
        steps.add(new Step(t + 40, "done", () -> {}, false));
    }

    /** Queues 25 hops of 40 blocks along +X, one every 4 ticks; returns the tick after the last hop. */
    private int addFlight(int t, int layers) {
        // Hop h lands at x = 40h, from 40 to 1000 blocks, at y 160. Yaw 90 looks toward -X, back
        // along the path, with pitch -20.
        for (int hop = 1; hop <= 25; hop++) {
            int x = hop * 40;
            t += 4;
            steps.add(new Step(t, "fly-" + layers + "-" + hop, () -> teleport(x, 160.0, 0.0, 90.0F, -20.0F), false));
        }
        return t;
    }

    // --- Probes ----------------------------------------------------------------

    private static void logFps(int layers) {
        // Logs the current FPS beside the cloud renderer's active layer count and regeneration
        // times, in microseconds.
        Minecraft mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null) return;
        WeatherUpdate.LOGGER.info("[selftest] layers={} fps={} activeLayers={} regenLast={}us regenWorst={}us",
                layers, mc.getFps(),
                client.clouds().activeLayerCount(),
                client.clouds().lastRegenNanos() / 1000L,
                client.clouds().worstRegenNanos() / 1000L);
        // Clears the regen statistics after each reading, so the next reading covers only the time
        // since this one.
        client.clouds().resetRegenStats();
    }

    /**
     * Logs the registry key of the block at the camera entity's position and whether that position
     * can see the sky.
     */
    private static void logCameraBlock() {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (mc.level == null || camera == null) return;
        BlockPos pos = camera.blockPosition();
        WeatherUpdate.LOGGER.info("[selftest] camera at {} in {} canSeeSky={}",
                pos, BuiltInRegistries.BLOCK.getKey(mc.level.getBlockState(pos).getBlock()),
                mc.level.canSeeSky(pos));
    }

    /**
     * Logs the client sim's tick beside the client level's day time and the number of storm cells,
     * for the clock script's comparisons.
     */
    private static void logClock() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        Minecraft mc = Minecraft.getInstance();
        if (client == null || mc.level == null) return;
        WeatherUpdate.LOGGER.info("[selftest] simTick={} dayTime={} storms={}",
                client.sim().tick(), mc.level.getDayTime(), client.sim().cells().size());
    }

    /**
     * Logs the cloud and storm uniforms published to the shader this frame, and the nearest
     * sim cell for comparison.
     */
    private static void logStormUniform() {
        // Logs the cloud-field uniforms, the four deck coverages, the first published storm with
        // its shape, and then the nearest sim cell.
        var mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null || mc.level == null || mc.player == null) return;

        // Static uniform values as published for the shader, read without the sim.
        WeatherUpdate.LOGGER.info("[selftest] cloud field: texture={} decks={} period={} cell={}",
                CloudUniforms.cloudTextureId(), CloudUniforms.deckCount(),
                CloudUniforms.period(), CloudUniforms.cellSize());
        // rgba = coverage of each deck in the cloud texture.
        {
            var c = WeatherUpdateClient.instance();
            if (c != null) {
                var t = c.clouds().shaderTexture();
                WeatherUpdate.LOGGER.info("[selftest] deck coverage in the texture: r={} g={} b={} a={}",
                        String.format("%.3f", t.coverageOf(0)),
                        String.format("%.3f", t.coverageOf(1)),
                        String.format("%.3f", t.coverageOf(2)),
                        String.format("%.3f", t.coverageOf(3)));
            }
        }

        // With no storm published, only the count line is logged and the method returns before
        // reading the arrays.
        int count = StormUniforms.stormCount();
        float[] storms = StormUniforms.storms();
        float[] shapes = StormUniforms.stormShapes();
        if (count == 0) {
            WeatherUpdate.LOGGER.info("[selftest] no storms published to the shader");
            return;
        }
        // Storm 0 takes the first four floats, read as centre x, centre z, radius and intensity.
        // Its 2×2 shape matrix takes the first four floats of the shapes array, row by row.
        float cx = storms[0];
        float cz = storms[1];
        float r = storms[2];
        float intensity = storms[3];
        float m00 = shapes[0];
        float m01 = shapes[1];
        float m10 = shapes[2];
        float m11 = shapes[3];
        // The columns of M's inverse are the ellipse's semi-axes.
        double detM = m00 * m11 - m01 * m10;
        // The inverse of M is (1/det)·[[m11, −m01], [−m10, m00]], so each semi-axis is the length
        // of a column over |det|. Example: M = diag(1/500, 1/320) gives det = 1/160000, semiAlong
        // = 500 and semiAcross = 320, a ratio of 1.56. A zero determinant gives NaN, which
        // Math.round prints as 0.
        double semiAlong = detM == 0.0 ? Double.NaN : Math.hypot(m11, m10) / Math.abs(detM);
        double semiAcross = detM == 0.0 ? Double.NaN : Math.hypot(m01, m00) / Math.abs(detM);
        // The centre is logged rounded to whole blocks and the matrix to six decimals.
        WeatherUpdate.LOGGER.info("[selftest] shader storm[0] of {}: offset={},{} r={} intensity={} M=({},{},{},{}) semiAxes={}x{} ratio={}",
                count,
                Math.round(cx), Math.round(cz),
                Math.round(r), String.format("%.3f", intensity),
                fmt(m00), fmt(m01), fmt(m10), fmt(m11),
                Math.round(semiAlong), Math.round(semiAcross),
                String.format("%.2f", semiAlong / semiAcross));

        // The nearest cell as the sim sees it, to compare with the shader's copy.
        client.sim().cells().stream()
                .min((a, b) -> Double.compare(
                        Math.hypot(a.x() - mc.player.getX(), a.z() - mc.player.getZ()),
                        Math.hypot(b.x() - mc.player.getX(), b.z() - mc.player.getZ())))
                .ifPresent(cell -> WeatherUpdate.LOGGER.info(
                        "[selftest] nearest sim cell: r={} aspect={} heading={} deg semiAxes={}x{}",
                        Math.round(cell.effectiveRadius()),
                        String.format("%.2f", cell.aspect()),
                        Math.round(Math.toDegrees(Math.atan2(cell.velocityZ(), cell.velocityX()))),
                        Math.round(cell.effectiveRadius() * cell.aspect()),
                        Math.round(cell.effectiveRadius() / cell.aspect())));
    }

    /**
     * Puts the player at {@code fraction} of the nearest cell's semi-axis from its centre, either
     * along its direction of travel (downwind) or across it (crosswind), facing the centre.
     */
    private static void teleportToStormEdge(double fraction, boolean alongWind) {
        // Stages against the cell nearest the player in the client sim. With no cell it only logs
        // a warning.
        var mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null || mc.player == null) return;
        // The nearest cell is chosen by the sim from the player's x and z.
        var cell = client.sim().nearest(mc.player.getX(), mc.player.getZ());
        if (cell == null) {
            WeatherUpdate.LOGGER.warn("[selftest] no storm to stage against");
            return;
        }
        // The heading comes from the cell's velocity. A cell slower than 1e-6 is treated as
        // heading +X.
        double speed = Math.hypot(cell.velocityX(), cell.velocityZ());
        // Example: velocity (3, 4) gives speed 5, cos 0.6 and sin 0.8.
        double cos = speed > 1e-6 ? cell.velocityX() / speed : 1;
        double sin = speed > 1e-6 ? cell.velocityZ() / speed : 0;
        // Downwind is the heading (cos, sin). Crosswind is the heading turned 90°, (−sin, cos).
        // For the example that gives (0.6, 0.8) and (−0.8, 0.6).
        double dirX = alongWind ? cos : -sin;
        double dirZ = alongWind ? sin : cos;
        // Along the heading the semi-axis is radius × aspect, and across it radius / aspect. With
        // radius 400 and aspect 1.25 that is 500 and 320.
        double semi = alongWind ? cell.effectiveRadius() * cell.aspect() : cell.effectiveRadius() / cell.aspect();

        // Continuing the example crosswind at 0.75: 0.75 × 320 = 240 blocks out, which is (−192,
        // +144) from the centre.
        double x = cell.x() + dirX * semi * fraction;
        double z = cell.z() + dirZ * semi * fraction;
        // Face the storm centre.
        double dx = cell.x() - x;
        double dz = cell.z() - z;
        // Minecraft's yaw looks along (−sin yaw, cos yaw), so atan2(−dx, dz) faces the centre. In
        // the example, dx = 192 and dz = −144 give about −126.9°.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        WeatherUpdate.LOGGER.info(
                "[selftest] staging {} at {} blocks from the storm centre (semi={})",
                alongWind ? "downwind" : "crosswind", Math.round(semi * fraction), Math.round(semi));
        // x and z are rounded to whole blocks, y is always VIEW_Y, and pitch −25 looks up into the
        // cell.
        teleport((int) Math.round(x), VIEW_Y, (int) Math.round(z), yaw, -25);
    }

    /**
     * Six decimals, so small matrix entries such as 1/500 stay readable.
     */
    private static String fmt(float v) {
        return String.format("%.6f", v);
    }

    /**
     * Logs the sim's identity and state beside the field and texture hashes, then the sub-cell
     * layer scroll against the whole cells the wind arithmetic predicts.
     */
    private static void logSky() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null) return;
        // The hashes print in hex, and the position is rounded to whole blocks.
        WeatherUpdate.LOGGER.info("[selftest] seed={} tick={} storms={} fieldHash={} textureHash={} at {},{}",
                client.sim().seed(),
                client.sim().tick(),
                client.sim().cells().size(),
                Long.toHexString(client.clouds().fieldHash()),
                Long.toHexString(client.clouds().textureHash()),
                Math.round(mc.player.getX()), Math.round(mc.player.getZ()));
        // The layers may only scroll less than one 12-block cell, and the field must advance
        // exactly as the wind arithmetic says.
        WeatherUpdate.LOGGER.info("[selftest] layer scroll {} blocks (must stay under 12), field advanced {} cells",
                String.format("%.3f", CloudLayers.layerScrollBlocks()),
                CloudWind.cells(CloudWind.offsetBlocks(
                        client.sim().tick(), client.sim().tuning().cloudDrift, client.sim().tuning().timeScale)));
    }

    /** Builds a stone platform at y=150 with cauldrons, farmland and fire to watch the weather act on. */
    private static void buildRig(int originX) {
        // Load the chunks first, so the commands below land in loaded chunks.
        run(String.format("/forceload add %d -16 %d 16", originX - 16, originX + 16));
        // A stone strip from originX-3 to originX+12 and z -3 to 3 at y 150, which every other
        // piece sits on or in.
        run(String.format("/fill %d 150 -3 %d 150 3 minecraft:stone", originX - 3, originX + 12));
        // Empty cauldrons for rain to fill, farmland for it to moisten and a fire for it to put out.
        run(String.format("/fill %d 151 0 %d 151 0 minecraft:cauldron", originX + 2, originX + 8));
        // The farmland's spot is set to dirt before the farmland is placed there.
        run(String.format("/setblock %d 150 0 minecraft:dirt", originX + 10));
        run(String.format("/setblock %d 150 0 minecraft:farmland", originX + 10));
        // The fire sits on the platform at originX+12, the position that logRig reads.
        run(String.format("/setblock %d 151 0 minecraft:fire", originX + 12));
    }

    /** Reads the rigs' gameplay outcomes on the server thread. */
    private static void logRig() {
        // Without an integrated server, only a warning is logged.
        var server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) {
            WeatherUpdate.LOGGER.warn("[selftest] no integrated server; cannot read gameplay state");
            return;
        }
        server.execute(() -> {
            // Always reads the overworld, which is where both rigs are built.
            var level = server.overworld();
            for (int originX : new int[]{0, 3000}) {
                // Counted from the world itself.
                int filled = 0;
                // Seven cauldron positions, from originX+2 to originX+8, counted against the /7 in
                // the log line.
                for (int x = originX + 2; x <= originX + 8; x++) {
                    BlockState s = level.getBlockState(new BlockPos(x, 151, 0));
                    if (s.getBlock() == net.minecraft.world.level.block.Blocks.WATER_CAULDRON) filled++;
                }
                // Farmland and fire positions match the ones buildRig used.
                BlockPos farmPos = new BlockPos(originX + 10, 150, 0);
                BlockPos firePos = new BlockPos(originX + 12, 151, 0);
                // An open-sky spot on the platform.
                BlockPos skyPos = new BlockPos(originX, 151, 0);
                BlockState farm = level.getBlockState(farmPos);
                // The position just above the highest motion-blocking block in the first
                // cauldron's column, where the biome's precipitation is sampled.
                var top = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                        new BlockPos(originX + 2, 151, 0));
                // Logs the height of that position and the precipitation type the biome gives
                // there.
                WeatherUpdate.LOGGER.info("[selftest] rig x={} precipAt(y={})={} ",
                        originX, top.getY(), level.getBiome(top).value().getPrecipitationAt(top));
                // Logs rain at the platform's open spot, the number of filled cauldrons, the fire
                // block's key and the farmland's moisture. Moisture prints n/a once the block is
                // no longer farmland.
                WeatherUpdate.LOGGER.info("[selftest] rig x={} isRainingAt={} cauldronsFilled={}/7 fire={} farmlandMoisture={}",
                        originX,
                        level.isRainingAt(skyPos),
                        filled,
                        name(level.getBlockState(firePos)),
                        farm.hasProperty(FarmBlock.MOISTURE) ? farm.getValue(FarmBlock.MOISTURE) : "n/a");
            }
        });
    }

    /**
     * The block's registry key, as in minecraft:fire.
     */
    private static String name(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /** Logs the camera height and the client's rain and thunder levels. */
    private static void logRain() {
        // Logs the camera entity's height with the client level's rain and thunder levels at
        // partial tick 1.0.
        var mc = Minecraft.getInstance();
        var camera = mc.getCameraEntity();
        if (mc.level == null || camera == null) {
            return;
        }
        WeatherUpdate.LOGGER.info("[selftest] y={} rainLevel={} thunderLevel={}",
                String.format("%.1f", camera.getY()),
                String.format("%.4f", mc.level.getRainLevel(1.0F)),
                String.format("%.4f", mc.level.getThunderLevel(1.0F)));
    }

    /**
     * Logs the view, the rain level, the renderer's pending flips (which must be 0) and whether
     * the drawn cloud texture matches the weather field.
     */
    private static void logWalk() {
        // Logs the view angles and rain level, then the position, pending flips and both hashes,
        // with a verdict on each.
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null) return;
        // Read once and used for both the number and the OK or warning text.
        int pending = client.clouds().pendingFlips();
        WeatherUpdate.LOGGER.info("[selftest] yaw={} pitch={} rainLevel={}",
                String.format("%.0f", mc.player.getYRot()),
                String.format("%.0f", mc.player.getXRot()),
                mc.level == null ? "-" : String.format("%.5f", mc.level.getRainLevel(1.0F)));
        // Equal hashes print as "(drawn sky == weather)". Any difference prints the uppercase
        // warning instead.
        WeatherUpdate.LOGGER.info("[selftest] x={} z={} pendingFlips={} {} fieldHash={} textureHash={} {}",
                Math.round(mc.player.getX()), Math.round(mc.player.getZ()),
                pending,
                pending == 0 ? "OK" : "*** SKY IS REACTING TO THE CAMERA ***",
                Long.toHexString(client.clouds().fieldHash()),
                Long.toHexString(client.clouds().textureHash()),
                client.clouds().fieldHash() == client.clouds().textureHash()
                        ? "(drawn sky == weather)" : "(DRAWN SKY DIFFERS FROM WEATHER)");
    }

    /** Compares the drawn cloud scroll against the wind offset computed from the tick count. */
    private static void logWrap() {
        // Checks that the clouds' drawn position matches the wind arithmetic for the current tick,
        // with a one-line error figure.
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null) return;
        StormSim sim = client.sim();
        // The reference offset the drawn clouds must match.
        double windOffset = CloudWind.offsetBlocks(sim.tick(), sim.tuning().cloudDrift, sim.tuning().timeScale);
        // Used only for the storm column of the second line. Without a cell it prints "-".
        var cell = sim.nearest(mc.player.getX(), mc.player.getZ());
        // Sub-cell scroll of the drawn layers, in blocks.
        double layerScroll = CloudLayers.layerScrollBlocks();
        // Scroll within the current cell plus the whole cells the built layers have drifted.
        double apparentOffset = layerScroll + client.clouds().builtDriftCells(0) * CloudMask.CELL_SIZE_IN_BLOCKS;
        // error = apparentOffset − windOffset. Example with 12-block cells: 3 built drift cells
        // plus a 4.5-block scroll gives 40.5, and a wind offset of 40.5 gives an error of 0.
        // stormResidual is the layer scroll minus the storm field's draw offset.
        WeatherUpdate.LOGGER.info("[selftest] EXACT tick={} windOffset={} apparentOffset={} error={} stormResidual={}",
                sim.tick(),
                String.format("%10.3f", windOffset),
                String.format("%10.3f", apparentOffset),
                String.format("%8.5f", apparentOffset - windOffset),
                String.format("%7.3f", layerScroll - client.clouds().stormField().drawOffset()));
        // The raw parts of the comparison: scroll, built drift, the wind's sub-cell and whole-cell
        // split, the texture hash, the nearest cell's centre and storm cover at the player.
        WeatherUpdate.LOGGER.info(
                "[selftest] tick={} translate={} builtDrift={} rawSubCell={} fieldCells={} textureHash={} storm={} cover={}",
                sim.tick(),
                String.format("%7.3f", CloudLayers.layerScrollBlocks()),
                client.clouds().builtDriftCells(0),
                String.format("%6.3f", CloudWind.subCellBlocks(windOffset)),
                CloudWind.cells(windOffset),
                Long.toHexString(client.clouds().textureHash()),
                cell == null ? "-" : Math.round(cell.x()) + "," + Math.round(cell.z()),
                String.format("%.3f", client.clouds().stormField()
                        .stormCloudCoverAtWorld(mc.player.getX(), mc.player.getZ())));
    }

    /**
     * Logs the rain state at the player, and how much of the ring around the nearest cell at the
     * player's distance each gate leaves without rain.
     */
    private static void logStormEdge() {
        // Does nothing without a client instance, a player or a level.
        var client = WeatherUpdateClient.instance();
        var mc = Minecraft.getInstance();
        if (client == null || mc.player == null || mc.level == null) return;
        {
            double x = mc.player.getX();
            double z = mc.player.getZ();
            // Used both for the distance in the first line and as the centre of the ring scan
            // below.
            var cell = client.sim().nearest(x, z);
            // The single-cell gate, logged beside the cover gate for comparison.
            boolean oldGate = client.clouds().stormField().stormCloudAtWorld(x, z);
            // FPS is logged on its own line before the rain readings.
            WeatherUpdate.LOGGER.info("[selftest] fps={} while rendering rain", mc.getFps());
            WeatherUpdate.LOGGER.info(
                    "[selftest] at {},{} distance={} intensity={} cover={} rainLevel={} thunder={}  [single-cell gate would have said: {}]",
                    Math.round(x), Math.round(z),
                    cell == null ? "-" : Math.round(Math.hypot(x - cell.x(), z - cell.z())),
                    String.format("%.3f", client.sim().sample(x, z).intensity()),
                    String.format("%.3f", client.clouds().stormField().stormCloudCoverAtWorld(x, z)),
                    String.format("%.4f", mc.level.getRainLevel(1.0F)),
                    String.format("%.4f", mc.level.getThunderLevel(1.0F)),
                    oldGate ? "rain" : "NO RAIN AT ALL");

            // Without a nearest cell, only the single-position line is logged.
            if (cell != null) {
                double d = Math.hypot(x - cell.x(), z - cell.z());
                // 180 samples, one every 2°, on a circle through the player's position around the
                // cell's centre.
                int dryOld = 0, dryNew = 0, n = 180;
                for (int i = 0; i < n; i++) {
                    // The angle in radians for sample i.
                    double a = Math.PI * 2 * i / n;
                    double sx = cell.x() + Math.cos(a) * d;
                    double sz = cell.z() + Math.sin(a) * d;
                    // A sample is dry under the single-cell gate when stormCloudAtWorld is false,
                    // and dry under the cover gate when the cover is 0 or less.
                    if (!client.clouds().stormField().stormCloudAtWorld(sx, sz)) dryOld++;
                    if (client.clouds().stormField().stormCloudCoverAtWorld(sx, sz) <= 0) dryNew++;
                }
                // Integer division: 45 dry samples print as 25%, and a single dry sample prints as
                // 0%.
                WeatherUpdate.LOGGER.info("[selftest]   all the way round at this distance: single-cell gate leaves {}% of positions with no rain, cover gate leaves {}%",
                        100 * dryOld / n, 100 * dryNew / n);
            }
        }
    }

    /**
     * Sends a command as the local player. Without a player the command is dropped silently.
     */
    private static void run(String command) {
        var player = Minecraft.getInstance().player;
        if (player == null) return;
        // Strips one leading slash, since sendCommand takes the command text without it. The
        // command runs on the server when the packet arrives, not when this returns.
        player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
    }

    /**
     * Keeps the position and sets yaw 0 and pitch 0.
     */
    private static void teleport(double x, double y, double z) {
        teleport(x, y, z, 0, 0);
    }

    private static void teleport(double x, double y, double z, float yaw, float pitch) {
        // Locale.ROOT forces a dot as the decimal separator. Under a comma locale, 3000.5 would
        // print as 3000,5 and the command would not parse. Each value is rounded to one decimal,
        // so 101.25 is sent as 101.3.
        run(String.format(Locale.ROOT, "/tp @s %.1f %.1f %.1f %.1f %.1f", x, y, z, yaw, pitch));
    }

    /**
     * Writes the last rendered frame to the screenshots folder. Any I/O or runtime failure is
     * logged, and the script carries on.
     */
    private void capture(String label) {
        var mc = Minecraft.getInstance();
        try {
            // createDirectories succeeds when the folder already exists, so every call can make
            // this request.
            Path dir = mc.gameDirectory.toPath().resolve("screenshots");
            Files.createDirectories(dir);
            // For example selftest-shaders-01-clear-sky.png for script shaders and label
            // 01-clear-sky.
            Path file = dir.resolve("selftest-" + script + "-" + label + ".png");
            // The image holds native memory, and try-with-resources frees it even if the write
            // fails.
            try (NativeImage image = takeScreenshot(mc)) {
                image.writeToFile(file);
            }
            WeatherUpdate.LOGGER.info("[selftest] wrote {}", file);
        } catch (IOException | RuntimeException e) {
            WeatherUpdate.LOGGER.error("[selftest] could not write screenshot '{}'", label, e);
        }
    }

    /** Reads the main render target's colour buffer into an image, flipped upright. */
    private static NativeImage takeScreenshot(Minecraft mc) {
        // Reads the colour texture of the client's main render target at its current size.
        var target = mc.getMainRenderTarget();
        // Sized to the render target's width and height.
        var image = new NativeImage(target.width, target.height, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        // Mip level 0, and true asks for opaque pixels.
        image.downloadTexture(0, true);
        // OpenGL stores rows bottom-first, so the image is flipped to come out upright.
        image.flipY();
        return image;
    }
}
