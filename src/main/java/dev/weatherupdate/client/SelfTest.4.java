package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.content.IronBellRegistry;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class SelfTest {

    /**
     * atTick is an absolute tick, not a delay after the previous step; screenshot marks a step
     * that captures the screen.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    /**
     * Each build method adds steps in ascending tick order.
     */
    private final List<Step> steps = new ArrayList<>();

    /**
     * Counts books held by players, books lying on the ground and allays carrying
     * anything. Passes when exactly one book and quill is left in an inventory and
     * nothing else is found.
     */
    private static void checkOrphanedBook() {
        // Counts over every player in the level, not only the one passed in.
        withServerPlayer((level, player) -> {
            int bound = 0;
            int unbound = 0;
            for (ServerPlayer p : level.players()) {
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack stack = p.getInventory().getItem(i);
                    // Whole stack counts are added, so a stack of two books counts as two and
                    // fails the check.
                    if (stack.is(Items.WRITABLE_BOOK)) bound += stack.getCount();
                    else if (stack.is(Items.WRITTEN_BOOK)) unbound += stack.getCount();
                }
            }
            int count = 0;
            int carried = 0;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemEntity item
                        && (item.getItem().is(Items.WRITABLE_BOOK) || item.getItem().is(Items.WRITTEN_BOOK))) {
                    count += item.getItem().getCount();
                }
                // Any held item counts, not only books.
                if (e instanceof Allay a
                        && !a.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) carried++;
            }
            // Passes only with exactly one book and quill across all inventories combined.
            boolean clean = bound == 1 && unbound == 0 && count == 0 && carried == 0;
            // Arguments follow the placeholder order, so carried comes before count even though
            // count is computed first.
            WeatherUpdate.LOGGER.info("[selftest] {} orphaned: bookAndQuill={} (want 1), writtenBook={} (want 0),"
                    + " onCourier={} (want 0), onGround={} (want 0)",
                    clean ? "PASS" : "FAIL", bound, unbound, carried, count);
        });
    }

    /**
     * The highest point reached by an allay carrying a bound almanac, read on the
     * server. Passes when such an allay exists and is at or above the given height.
     */
    private static void checkCourierClimbing(int aboveTableY) {
        withServerPlayer((level, player) -> {
            double highest = -1.0;
            boolean present = false;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay a
                        && AlmanacBook.isBound(a.getItemInHand(InteractionHand.MAIN_HAND))) {
                    present = true;
                    highest = Math.max(highest, a.getY());
                }
            }
            // With no courier, highest stays at -1.0 and only shows in the log; passing also
            // requires present.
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
        // Ticks accumulate through t +=: setup at 120, camera report at 520, screenshots at 540,
        // 620, 700 and 780, done at 800.
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Stay in place horizontally, but lift the camera into the sky.
                teleport(mc.player.getX(), 210, mc.player.getZ(), 0f, 0f);
            }
        }, false));
        // Log the block at the camera before the first screenshot.
        steps.add(new Step(t += 400, "report-camera", SelfTest::logCameraBlock, false));
        // Setup already faces yaw 0 and pitch 0, so this shot needs no look step before it.
        steps.add(new Step(t += 20,  "01-horizon-yaw0", () -> {}, true));
        // Each turn gets a 60-tick gap before its screenshot.
        steps.add(new Step(t += 20,  "yaw90",   () -> lookOnly(90f, 0f),  false));
        steps.add(new Step(t += 60,  "02-horizon-yaw90", () -> {}, true));
        steps.add(new Step(t += 20,  "yaw180",  () -> lookOnly(180f, 0f), false));
        steps.add(new Step(t += 60,  "03-horizon-yaw180", () -> {}, true));
        steps.add(new Step(t += 20, "look-down", () -> lookOnly(180f, 18f), false));
        steps.add(new Step(t += 60, "04-over-terrain", () -> {}, true));
        // t + 20 rather than t += 20, since no step follows this one.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Changes only the look direction, keeping the player's position. */
    private static void lookOnly(float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Teleports to the current coordinates so only yaw and pitch change.
            teleport(mc.player.getX(), mc.player.getY(), mc.player.getZ(), yaw, pitch);
        }
    }

    /** Look at the cloud edge facing north, then from higher up looking down. */
    private void buildCloudEdgeScript() {
        // Steps land at 120, 340, 360 and 480, with done at 500.
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            teleport(3000.0, 400, 3000.0, 0f, 12f);
        }, false));
        steps.add(new Step(t += 220, "01-edge-north", () -> {}, true));
        // Raises the camera by 120 blocks at the same x, z and yaw, with pitch going from 12 to
        // 35.
        steps.add(new Step(t += 20, "look-down", () -> teleport(3000.0, 520, 3000.0, 0f, 35f), false));
        steps.add(new Step(t += 120, "02-edge-from-above", () -> {}, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Runs the shader patcher checks once, then finishes. */
    private void buildShaderRuleScript() {
        // Two fixed ticks, 120 and 140; the checks run once inside a single step.
        steps.add(new Step(120, "shader-rules", SelfTest::checkShaderRules, false));
        steps.add(new Step(140, "done", () -> {}, false));
    }

    private static void checkShaderRules() {
        // Reused for the second pass below so both runs see the same pack name.
        String unboundPack = "ComplementaryUnbound_r5.8.1.zip";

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
        // Only the set of names is checked here, not their order.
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
        // GetClouds calls the march twice here; the expected set has no multi-deck march, step
        // clamp or sample floor.
        expectRules("reimagined-double", doubled.applied(), List.of(
                "Complementary world position and storm coverage", "Complementary reflection offset",
                "Complementary deck thickness", "Complementary deck rim",
                "Complementary Reimagined presence from our field",
                "Complementary Reimagined self-shadowing from our field",
                "Complementary Reimagined probe frame",
                "Complementary Reimagined storm darkening",
                "Complementary Reimagined storm distance contrast"));

        // Feeding the patched output back in must apply no rule at all; a rule that matches its
        // own output would show up here.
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
        // This call carries sunVec and viewPos; the copied argument list is checked again at the
        // end.
        expectRules("reimagined-r571", current.applied(), List.of(
                "Complementary world position and storm coverage", "Complementary reflection offset",
                "Complementary multi-deck march", "Complementary deck rim",
                "Complementary Reimagined presence from our field",
                "Complementary Reimagined self-shadowing from our field",
                "Complementary Reimagined probe frame",
                "Complementary Reimagined storm darkening",
                "Complementary Reimagined storm distance contrast"));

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
        // Same source as the unbound case under a fork name; this only checks that some rule
        // applied, not which ones.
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
        // Both sources are the same text, and List.equals also compares order, so the renamed pack
        // must apply the same rules in the same sequence as the named release.
        report("renamed-pack", renamed.applied().equals(current.applied()),
                "a renamed pack applied " + renamed.applied());

        // The source has no GetVolumetricClouds at all, so nothing may apply.
        ShaderSourcePatcher.Patched unrelated = ShaderSourcePatcher.apply("SomeOtherPack.zip", """
                #version 120
                void main() { float coverage = noise * 0.5; gl_FragColor = vec4(coverage); }
                """);
        report("unrelated-untouched", unrelated.applied().isEmpty(),
                "an unrelated pack applied " + unrelated.applied());
        // split with limit -1 keeps trailing empty strings, so the piece count minus one is the
        // exact number of matches even when a match ends the text; "aXbX" splits into three
        // pieces, giving two. The parentheses are escaped because split takes a regex.
        int emitted = unbound.source()
                .split("GetVolumetricClouds\\(int\\(wu_cloudDeckY", -1).length - 1;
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
        List<String> missing = new ArrayList<>(wanted);
        // removeAll drops every equal entry and ignores order, so an applied list holding two
        // copies of a wanted name still passes, and so do the right names in another order.
        missing.removeAll(applied);
        List<String> extra = new ArrayList<>(applied);
        extra.removeAll(wanted);
        // The label gets a rules- prefix, for example rules-unbound.
        report("rules-" + label, missing.isEmpty() && extra.isEmpty(),
                "missing=" + missing + " unexpected=" + extra);
    }

    /** Logs a PASS or FAIL line, with the detail appended on failure. */
    private static void report(String label, boolean ok, String detail) {
        // The caller builds the detail either way, but it is only logged on failure.
        WeatherUpdate.LOGGER.info("[selftest] {} {}{}", ok ? "PASS" : "FAIL", label,
                ok ? "" : ": " + detail);
    }

    // === siren self-test: build a warning station, drop a tornado, log the siren ===

    /**
     * Builds the station, takes siren readings before the drop, while the tornado
     * descends and once it is on the ground, then screenshots the station.
     */
    private void buildSirenScript() {
        // Steps land at 120 (setup), 160 (build), 180 (clear reading), 200 (drop), 400
        // (descending), 1300 (on ground), 1320 (move) and 1360 (screenshot).
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // Keep the tornado from moving away from the station.
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set size 0.15");
            teleport(3000.0, 140.0, 3000.0, 90f, 0f);
        }, false));
        // Blocks and block entities are placed on the server.
        steps.add(new Step(t += 40, "build-station", SelfTest::buildStation, false));
        steps.add(new Step(t += 20, "clear-reading", () -> logSiren("clear"), false));
        steps.add(new Step(t += 20, "drop", () -> {
            // Puts the camera back at the setup spot before the tornado is summoned.
            teleport(3000.0, 140.0, 3000.0, 90f, 0f);
            run("/weatherupdate tornado ef4");
        }, false));
        steps.add(new Step(t += 200, "watch-reading", () -> logSiren("descending"), false));
        // 900 ticks pass between the descending and the on-ground readings.
        steps.add(new Step(t += 900, "warning-reading", () -> logSiren("on-ground"), false));
        // Move next to the station and look at it for the screenshot.
        steps.add(new Step(t += 20, "to-station",
                () -> teleport(3005.5, 102.2, 3004.5, 135f, 20f), false));
        steps.add(new Step(t += 40, "01-siren-station", () -> {}, true));
    }

    /** Builds a lectern holding a bound almanac, a comparator and an iron bell at a fixed spot. */
    private static void buildStation() {
        withServerPlayer((level, player) -> {
            // A fixed spot, so repeated runs overwrite the same area.
            BlockPos pedestal = new BlockPos(3000, 100, 3000);
            // dx and dz run from -2 to 4, a 7 by 7 square reaching further east and south, which
            // leaves room for the comparator and bell at x+1 and x+2.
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
            // Facing west puts the comparator's input on the lectern side, so its output runs east
            // into the bell.
            level.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), 3);
            level.setBlock(comparator.east(), IronBellRegistry.BLOCK.defaultBlockState(), 3);

            // Binds the almanac to the block two above the lectern.
            ItemStack almanac = AlmanacBook.bind(pedestal.above(2));
            // If no lectern block entity is found, no book is placed, but the station is still
            // logged as built.
            if (level.getBlockEntity(pedestal) instanceof LecternBlockEntity lectern) {
                lectern.setBook(almanac);
                // setBook fills only the block entity; the HAS_BOOK state is set separately.
                // Changing a property on the same block keeps its block entity and the book.
                level.setBlock(pedestal, level.getBlockState(pedestal).setValue(
                        LecternBlock.HAS_BOOK, true), 3);
                // Makes neighbours, the comparator among them, recheck the lectern now that it
                // holds a book.
                level.updateNeighborsAt(pedestal, Blocks.LECTERN);
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER station built at {}", pedestal);
        });
    }

}
