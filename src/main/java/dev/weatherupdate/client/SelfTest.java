package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * A scripted, self-quitting client test: begin with {@code -Dweatherupdate.selftest=NAME}, get the
 * tick-counted script below, and leave with {@link Minecraft#stop()} when the last step ran.
 *
 * <p>Step times are fixed ticks, counted once a level and a player exist. Each step with
 * {@code screenshot} set also captures a frame under its label; the log lines prefixed
 * {@code [selftest]} read as the test's transcript.
 */
public final class SelfTest {

    private static final String PROPERTY = "weatherupdate.selftest";
    /**
     * At 20 ticks a second this is 6 seconds after the world is usable, before the first step
     * runs.
     */
    private static final int SETTLE_TICKS = 120;

    /** The armed self-test during its run, null otherwise. */
    private static SelfTest active;

    private final String script;

    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private final List<Step> steps = new ArrayList<>();
    /**
     * Starts at -1 so the first tick that has a level and a player counts as 0. Step times are
     * measured from then, not from client launch.
     */
    private int tick = -1;
    private int nextStep;
    private boolean finished;

    private static final int VIEW_Y = 140;
    private static final int BASE_X = 3000;
    private static final int BASE_Z = 3000;

    // GLSL cloud-shader fixtures.
    private static final String UNBOUND_FIXTURE = "#version 120\nvoid GetVolumetricClouds() {\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    noise = pow2(noise / total);\n    float higherPlaneAltitude = cloudAltitude + cloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;\n    int sampleCount = int(planeDistanceDif / stepMult + dither + 1);\n    if (abs(tracePos.y - cloudAltitude) > cloudStretch) break;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    cloudShading *= 1.0 + 0.2 * VdotSM3 * (1.0 - opacityFactor) + VdotSM4;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n}\n";
    private static final String REIMAGINED_DOUBLE_FIXTURE = "#version 120\nvoid GetVolumetricClouds() {\n    tracePosM = ModifyTracePos(tracePos, cloudAltitude);\n    float noise = texture2D(colortex3, coord).b;\n    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    float higherPlaneAltitude = cloudAltitude + cloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - cloudStretch;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * 0.9 * (0.1 + cloudShading);\n    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.707;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    int maxCloudAlt = max(cloudAlt1i, cloudAlt2i);\n    clouds = GetVolumetricClouds(minCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n    clouds = GetVolumetricClouds(maxCloudAlt, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither);\n}\n";
    private static final String REIMAGINED_R571_FIXTURE = "#version 120\nvec4 GetVolumetricClouds(int cloudAltitude, float distanceThreshold, inout float cloudLinearDepth, float skyFade, float skyMult0, vec3 cameraPos, vec3 nPlayerPos, float lViewPosM, float VdotS, float VdotU, float dither, vec3 sunVec, vec3 viewPos) {\n    tracePosM = ModifyTracePos(tracePos, cloudAltitude);\n    float noise = texture2D(colortex3, coord).b;\n    float threshold = clamp(abs(cloudAltitude - tracePos.y) / cloudStretch, 0.001, 0.999);\n    return texture2D(colortex3, GetRoundedCloudCoord(pos, cloudRoundness)).b;\n    float localCloudStretch = cloudStretch;\n    float higherPlaneAltitude = cloudAltitude + localCloudStretch;\n    float lowerPlaneAltitude  = cloudAltitude - localCloudStretch;\n    vec3 cloudPlayerPos = tracePos - cameraPos;\n    vec3 colorSample = cloudAmbientColor * 0.95 * (1.0 - 0.35 * cloudShading) + cloudLightColor * (0.1 + cloudShading);\n    float cloudFogFactor = pow2(clamp(distanceRatio, 0.0, 1.0)) * 0.75;\n}\nvoid GetClouds() {\n    cameraPos += cameraPosOffset;\n    clouds = GetVolumetricClouds(cloudAlt1i, thresholdF, cloudLinearDepth, skyFade, skyMult0,\n                                    cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither, sunVec, viewPos) ;\n}\n";

    private static final int STATION_Y = 100;

    private SelfTest(String script) {
        this.script = script;
    }

    /** Builds a SelfTest from the VM property, or null when self-test mode is off. */
    public static SelfTest createIfRequested() {
        String script = System.getProperty(PROPERTY);
        // A blank property counts as off, just like an absent one.
        if (script == null || script.isBlank()) return null;
        // Scripts are matched after trimming, so surrounding spaces in the property do not change
        // which script runs.
        SelfTest test = new SelfTest(script.trim());
        test.build();
        active = test;
        WeatherUpdate.LOGGER.info("Self-test '{}' armed; the client will quit when it finishes", script);
        return test;
    }

    /** The running script, or null outside self-test mode. */
    public static SelfTest active() {
        return active;
    }

    public void tick() {
        if (finished) return;
        Minecraft mc = Minecraft.getInstance();
        // While in a menu or between worlds the count stays paused, so the script timing always
        // starts in a loaded world.
        if (mc.level == null || mc.player == null) return;
        tick++;

        // Every step whose tick has come runs in this same client tick, in list order. Steps must
        // therefore be added in non-decreasing atTick order, because a step listed after a later
        // one waits for that later one to run first.
        while (nextStep < steps.size() && tick >= steps.get(nextStep).atTick()) {
            Step step = steps.get(nextStep++);
            WeatherUpdate.LOGGER.info("[selftest] t={} {}", tick, step.label());
            // A throwing step is logged and skipped, so one bad command cannot stop the run or
            // keep the client from quitting.
            try {
                step.action().run();
            } catch (RuntimeException e) {
                WeatherUpdate.LOGGER.error("[selftest] step '{}' threw", step.label(), e);
            }
            // The frame is still captured when the action threw, so every labelled frame appears
            // in the output.
            if (step.screenshot()) capture(step.label());
        }

        // Also true on the tick that ran the last step, so quitting happens right after it without
        // an extra tick.
        if (nextStep >= steps.size()) {
            // Set before stop() so any later tick returns at once and never re-runs the reset or
            // the quit.
            finished = true;
            // Put the tuning back so the next session does not inherit the test's settings.
            WeatherCommands.reset();
            WeatherUpdate.LOGGER.info("[selftest] script '{}' complete; tuning reset; quitting", script);
            mc.stop();
        }
    }

    /**
     * Every script adds at least one step, so the run always reaches the finished branch and
     * quits.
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
                WeatherUpdate.LOGGER.error("[selftest] unknown script '{}'; known: shaders, layers, rain, gameplay", script);
                // The no-op step keeps the quit path intact: an unknown name still settles, logs,
                // resets and exits.
                steps.add(new Step(SETTLE_TICKS, "unknown-script", () -> { /* nothing to run */ }, false));
            }
        }
    }

    /** One storm framed overhead, from 600, 900 and 1800 blocks out, and from its edge. */
    private void buildShaderScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set size 0.5");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.5");
            teleport(3000, VIEW_Y, 3000, 90, -60);
        }, false));
        // Each "t += n" puts a step n ticks after the one before. The closing "done" uses t + 20
        // because nothing follows it.
        steps.add(new Step(t += 40, "report-camera", SelfTest::logCameraBlock, false));

        // The bare sky, before anything is spawned: the reference for every later frame.
        steps.add(new Step(t += 20, "01-clear-sky", () -> {}, true));
        steps.add(new Step(t += 20, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        steps.add(new Step(t += 160, "02-storm-overhead", SelfTest::logStormUniform, true));
        // Each move keeps z and yaw and steps 600, 900 then 1800 blocks east of 3000. The pitch
        // flattens from -20 to -11 to -5 as the distance grows.
        steps.add(new Step(t += 20, "to-600", () -> teleport(3600, VIEW_Y, 3000, 90, -20), false));
        steps.add(new Step(t += 120, "03-storm-from-600", SelfTest::logStormUniform, true));
        steps.add(new Step(t += 20, "to-900", () -> teleport(3900, VIEW_Y, 3000, 90, -11), false));
        steps.add(new Step(t += 120, "04-storm-from-900", () -> {}, true));
        steps.add(new Step(t += 20, "to-1800", () -> teleport(4800, VIEW_Y, 3000, 90, -5), false));
        steps.add(new Step(t += 120, "05-storm-from-1800", () -> {}, true));
        steps.add(new Step(t += 20, "to-edge-crosswind", () -> teleportToStormEdge(0.75, false), false));
        steps.add(new Step(t += 120, "06-edge-crosswind", SelfTest::logStormUniform, true));
        steps.add(new Step(t += 20, "to-edge-downwind", () -> teleportToStormEdge(0.75, true), false));
        steps.add(new Step(t += 120, "07-edge-downwind", SelfTest::logStormUniform, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** One cloud layer, looked at straight up before and after two game minutes of sprinting. */
    private void buildAnchorScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set coverage 0");
            run("/weatherupdate set cloudcover 0.5");
            run("/weatherupdate set layers 1");
            teleport(3000, VIEW_Y, 3000, 0, -90);
        }, false));
        steps.add(new Step(t += 60, "report-camera", SelfTest::logCameraBlock, false));
        steps.add(new Step(t += 60, "01-before", SelfTest::logSky, true));
        // 2400 ticks is 120 seconds at 20 ticks a second, the "two game minutes" above.
        steps.add(new Step(t += 20, "advance-two-minutes", () -> run("/tick sprint 2400"), false));
        steps.add(new Step(t += 200, "02-after", SelfTest::logSky, true));
        steps.add(new Step(t += 20, "unsprint", () -> run("/tick unfreeze"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /**
     * Short hops with drift off, each framed right after landing and again once settled; then the
     * same at a storm's fringe.
     */
    private void buildWalkScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set drift 0");
            run("/weatherupdate set layers 1");
            run("/weatherupdate set cloudcover 0.5");
            teleport(3000, VIEW_Y, 3000, 0, -60);
        }, false));
        steps.add(new Step(t += 60, "report-camera", SelfTest::logCameraBlock, false));
        steps.add(new Step(t += 20, "01-start", SelfTest::logWalk, true));

        // Hop lengths in 12-block cells.
        int[] hopsInCells = {1, 1, 2, 4};
        int offset = 0;
        int frame = 2;
        for (int hop : hopsInCells) {
            offset += hop * 12;
            // Copied into a local so each lambda keeps its own offset instead of the value of the
            // loop variable.
            int here = offset;
            steps.add(new Step(t += 20, "hop-" + here, () -> teleport(3000 + here, VIEW_Y, 3000, 0, -60), false));
            // Two ticks after landing captures the view before it has settled. The frame 60 ticks
            // later is the settled comparison.
            steps.add(new Step(t += 2, String.format("%02d-just-after-%d-blocks", frame++, here),
                    SelfTest::logWalk, true));
            steps.add(new Step(t += 60, String.format("%02d-settled-at-%d-blocks", frame++, here),
                    SelfTest::logWalk, true));
        }
        steps.add(new Step(t += 20, "hop-back", () -> teleport(3000, VIEW_Y, 3000, 0, -60), false));
        steps.add(new Step(t += 2, "10-just-after-returning", SelfTest::logWalk, true));
        steps.add(new Step(t += 60, "11-settled-back-at-start", SelfTest::logWalk, true));

        steps.add(new Step(t += 20, "spawn-storm", () -> {
            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");
        }, false));
        steps.add(new Step(t += 160, "stage-at-the-fringe", () -> teleportToStormEdge(0.75, false), false));
        steps.add(new Step(t += 100, "12-fringe-start", SelfTest::logWalk, true));
        for (int hop = 1; hop <= 3; hop++) {
            int blocks = hop * 12;
            // Each hop moves 12 blocks on from wherever the player stands.
            steps.add(new Step(t += 20, "fringe-hop-" + blocks, () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    teleport(mc.player.getX() + 12.0, mc.player.getY(), mc.player.getZ(), mc.player.getYRot(),
                            mc.player.getXRot());
                }
            }, false));
            // Hops 1 to 3 give frames 13 and 14, 15 and 16, then 17 and 18, continuing after
            // 12-fringe-start.
            steps.add(new Step(t += 2, String.format("%02d-fringe-just-after-%d", 12 + hop * 2 - 1, blocks),
                    SelfTest::logWalk, true));
            steps.add(new Step(t += 60, String.format("%02d-fringe-settled-%d", 12 + hop * 2, blocks),
                    SelfTest::logWalk, true));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** A storm framed from its core and then from ever larger fractions of its radius. */
    private void buildStormEdgeScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            teleport(3000, VIEW_Y, 3000);
        }, false));
        steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        steps.add(new Step(t += 120, "01-at-the-core", SelfTest::logStormEdge, true));

        double[] fractions = {0.6, 0.7, 0.8, 0.9, 0.95};
        int frame = 2;
        for (double fraction : fractions) {
            // Per-iteration copy for the lambda, as in the walk script.
            double here = fraction;
            steps.add(new Step(t += 20, "stage-" + fraction, () -> teleportToStormEdge(here, false), false));
            // %.0f rounds the percent, so 0.95 gives "06-at-95-percent".
            steps.add(new Step(t += 90, String.format("%02d-at-%.0f-percent", frame++, fraction * 100.0),
                    SelfTest::logStormEdge, true));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Stand downwind in a small, fast storm's path and sprint time forward as it closes in. */
    private void buildApproachScript() {
        int t = SETTLE_TICKS;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.35");
            run("/weatherupdate set speed 5");
            run("/weatherupdate set elongation 1");
            teleport(3000, VIEW_Y, 3000);
        }, false));
        steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        // 1.3 is larger than any fraction the stormedge script frames (0.6 to 0.95). This is the
        // staging point the storm then closes on.
        steps.add(new Step(t += 120, "stand-in-its-path", () -> teleportToStormEdge(1.3, true), false));
        steps.add(new Step(t += 60, "01-storm-still-away", SelfTest::logStormEdge, true));
        // Eight rounds, frames 02 to 09. Each sprints 400 ticks and captures 40 ticks after
        // issuing it, so frames are 60 ticks apart in counted time.
        for (int frame = 2; frame <= 9; frame++) {
            steps.add(new Step(t += 20, "advance", () -> run("/tick sprint 400"), false));
            steps.add(new Step(t += 40, String.format("%02d-closer", frame), SelfTest::logStormEdge, true));
        }
        // Issued after the last frame, before "done", so the sprint is ended before the quit.
        steps.add(new Step(t += 20, "unsprint", () -> run("/tick unfreeze"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }
}
