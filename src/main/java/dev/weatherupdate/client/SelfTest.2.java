package dev.weatherupdate.client;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * A scripted tour of the client rendering for the development client. Each step runs at a
 * fixed tick: it issues commands, moves the camera, logs what was rendered and optionally
 * takes a screenshot.
 */
public final class SelfTest {

    /**
     * atTick is an absolute tick, not an offset from the previous step.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private final List<Step> steps = new ArrayList<>();

    /**
     * Static, so every instance shares one sample list and one sampling flag.
     */
    private static final List<Long> frameSamples = new ArrayList<>();
    private static boolean sampling;

    // --- LOOK mode ---------------------------------------------------------

    private void buildLookScript() {
        // The first step runs at tick 120 and every later tick is counted on from it.
        int t = 120;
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
                    // Pitch -45 tilts the view 45 degrees upward, and yaw 0 faces south.
                    teleport(3000.0, 140.0, 3000.0, 0.0F, -45.0F);
                },
                false));
        t += 80;
        steps.add(new Step(t, "report-camera", SelfTest::logCameraBlock, false));
        t += 40;
        steps.add(new Step(t, "00-control-no-turning-yet", SelfTest::logWalk, true));
        t += 40;
        steps.add(new Step(t, "01-facing-0-pitch-45", SelfTest::logWalk, true));
        // Walk the yaw around the whole compass, setting yaw and pitch together in one teleport.
        int frame = 2;
        for (float yaw : new float[] {45f, 90f, 135f, 180f, 225f, 270f, 315f}) {
            // Each teleport lambda captures this per-pass copy, so every turn step aims at its own
            // yaw.
            float here = yaw;
            // The compound assignment runs before the Step is built, so each turn lands 16 ticks
            // after the previous reading and its reading follows 8 ticks later. The first pass
            // puts a turn at tick 296 and a reading at 304, and each further yaw adds 24 ticks.
            steps.add(new Step(
                    t += 16,
                    "turn-to-" + (int) yaw,
                    () -> teleport(3000.0, 140.0, 3000.0, here, -45.0F),
                    false));
            // frame++ numbers these readings 02 to 08 across the seven yaws, which is why the
            // pitch shots below start at 09. Adding or removing a yaw leaves those hand-written
            // labels out of step.
            steps.add(new Step(t += 8, "%02d-facing-%d".formatted(frame++, (int) yaw), SelfTest::logWalk, true));
        }
        // Then walk the pitch: straight up, then level.
        steps.add(new Step(t += 16, "look-up", () -> teleport(3000.0, 140.0, 3000.0, 0.0F, -90.0F), false));
        steps.add(new Step(t += 8, "09-straight-up", SelfTest::logWalk, true));
        steps.add(new Step(t += 16, "look-level", () -> teleport(3000.0, 140.0, 3000.0, 0.0F, 0.0F), false));
        steps.add(new Step(t += 8, "10-level", SelfTest::logWalk, true));
        // Back to the starting angles for a comparison shot.
        steps.add(new Step(t += 16, "back-to-start-angles", () -> teleport(3000.0, 140.0, 3000.0, 0.0F, -45.0F), false));
        // This reading waits 40 ticks after its teleport, not the 8 the other readings get.
        steps.add(new Step(t += 40, "11-facing-0-pitch-45-again", SelfTest::logWalk, true));
        // Plain addition rather than +=, since nothing is scheduled after done. Ticks rise in list
        // order throughout every script.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- WRAP mode ---------------------------------------------------------

    private void buildWrapScript(boolean withStorm) {
        int t = 120;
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
                    teleport(3000.0, 140.0, 3000.0);
                },
                false));
        // Both branches end with a stage step at the same tick, so every later step keeps the same
        // timing with or without the storm.
        if (withStorm) {
            steps.add(new Step(t += 40, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
            steps.add(new Step(t += 140, "stage", () -> teleportToStormEdge(0.85, false), false));
        } else {
            // No storm: clear weather with the cloud cover fixed at 0.5.
            steps.add(new Step(t += 40, "no-storm", () -> {
                run("/weatherupdate clear");
                run("/weatherupdate set cloudcover 0.5");
            }, false));
            steps.add(new Step(t += 140, "stage", () -> teleport(3000.0, 140.0, 3000.0, 90.0F, -35.0F), false));
        }
        steps.add(new Step(t += 100, "01-before", SelfTest::logWrap, true));
        steps.add(new Step(t += 10, "aim-up", () -> {
            Minecraft mc = Minecraft.getInstance();
            // Keeps the position left by the stage step and changes only the angles. The step is
            // skipped when no player is loaded.
            if (mc.player != null) teleport(mc.player.getX(), mc.player.getY(), mc.player.getZ(), 90.0F, -72.0F);
        }, false));
        final int scanFrames = 60;
        final int unitEvery = 5;
        // Drift is raised only after 01-before, so that shot shows the clouds with speed 0 and no
        // drift change yet.
        steps.add(new Step(t += 20, "raise-drift", () -> run("/weatherupdate set drift 8"), false));
        steps.add(new Step(t += 40, "settle-after-drift-change", SelfTest::logWrap, false));
        // One reading per tick, with a screenshot every fifth frame.
        for (int frame = 2; frame <= scanFrames + 1; frame++) {
            t += 1;
            steps.add(new Step(
                    t,
                    "%02d".formatted(frame),
                    SelfTest::logWrap,
                    frame % unitEvery == 0));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- CONTENT mode --------------------------------------------------------

    /**
     * Places the almanac table, uses a map on it, spawns a storm over it and runs a brewing
     * stand under a struck lightning rod, logging the held items and camera at each step.
     */
    private void buildContentScript() {
        int t = 120;
        int x = 3000;
        int y = 100;
        int z = 3000;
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
                    // Clears a 9 by 9 area from y to y + 4, above the floor laid one block lower
                    // at y - 1.
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 4, y, z - 4, x + 4, y + 4, z + 4));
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
        // Puts the map into hotbar slot 0 ahead of hold-map, which selects that slot.
        steps.add(new Step(t += 20, "select-map", () -> run("/item replace entity @s hotbar.0 with minecraft:map"), false));
        steps.add(new Step(t += 10, "hold-map", () -> {
            Minecraft mc = Minecraft.getInstance();
            // Slot 0 was just filled with the map, so selecting it makes the map the held item for
            // the next use on the table.
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        steps.add(new Step(t += 10, "use-on-table", () -> useOnBlock(x, y, z), false));
        steps.add(new Step(t += 80, "02-map-on-table", SelfTest::logContent, true));
        steps.add(new Step(t += 20, "close-up", () -> teleport(x + 1.2, y + 1.6, z + 1.2, 135.0F, 55.0F), false));
        steps.add(new Step(t += 60, "03-radar-close", SelfTest::logContent, true));
        steps.add(new Step(t += 20, "spawn-storm", () -> {
            run("/weatherupdate set size 0.3");
            run("/weatherupdate spawn thunderstorm");
        }, false));
        steps.add(new Step(t += 120, "04-radar-with-storm", SelfTest::logContent, true));
        // A brewing stand with two glass bottles under a lightning rod.
        steps.add(new Step(t += 20, "build-brewery", () -> {
            run("/setblock %d %d %d minecraft:brewing_stand".formatted(x - 3, y, z));
            // The rod stands directly on top of the brewing stand. The bolt below is summoned one
            // block above the rod.
            run("/setblock %d %d %d minecraft:lightning_rod".formatted(x - 3, y + 1, z));
            // container.0 and container.1 are two of the brewing stand's bottle slots.
            run("/item replace block %d %d %d container.0 with minecraft:glass_bottle".formatted(x - 3, y, z));
            run("/item replace block %d %d %d container.1 with minecraft:glass_bottle".formatted(x - 3, y, z));
        }, false));
        steps.add(new Step(t += 40, "05-brewery-before", SelfTest::logBrewery, true));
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
        int t = 120;
        int x = 3000;
        int y = 100;
        int z = 3000;
        steps.add(new Step(
                t,
                "setup",
                () -> {
                    run("/weatherupdate clear");
                    run("/time set noon");
                    run("/gamerule doDaylightCycle false");
                    run("/gamerule doMobLoot false");
                    run("/gamemode creative");
                    run("/fill %d %d %d %d %d %d minecraft:smooth_stone".formatted(
                            x - 12,
                            y - 1,
                            z - 12,
                            x + 12,
                            y - 1,
                            z + 12));
                    // The bottle floor is 25 by 25, from x - 12 to x + 12, with air cleared up to
                    // y + 6.
                    run("/fill %d %d %d %d %d %d minecraft:air".formatted(x - 12, y, z - 12, x + 12, y + 6, z + 12));
                    teleport(x, y + 1.0, z, 0.0F, 0.0F);
                },
                false));
        steps.add(new Step(t += 40, "throw-many", () -> throwBottles(40, false), false));
        // This reading comes only 6 ticks after the volley.
        steps.add(new Step(t += 6, "01-after-splashes", SelfTest::logBolts, true));
        // Remove what the volley left behind before the subject is summoned.
        steps.add(new Step(t += 20, "clear-the-floor", () -> {
            run("/kill @e[type=minecraft:lightning_bolt]");
            run("/kill @e[type=minecraft:zombie]");
            run("/kill @e[type=minecraft:area_effect_cloud]");
        }, false));
        steps.add(new Step(t += 20, "summon-subject", () -> run(
                "/summon minecraft:zombie %d %d %d {NoAI:1b,PersistenceRequired:1b,Silent:1b}"
                        .formatted(x + 2, y, z)), false));
        steps.add(new Step(t += 40, "throw-lingering", () -> throwBottles(1, true), false));
        steps.add(new Step(t += 30, "02-cloud-and-effect", SelfTest::logShocked, true));
        steps.add(new Step(t += 60, "03-still-in-it", SelfTest::logShocked, true));
        // Taken 240 ticks after the previous reading, twelve seconds at the normal 20 ticks per
        // second.
        steps.add(new Step(t += 240, "04-after-it-expires", SelfTest::logShocked, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- FRAME mode ----------------------------------------------------------

    /**
     * Makes a chart at the almanac table, takes it, hangs it in an item frame in a storm,
     * zooms it at a cartography table and logs the framed map along the way.
     */
    private void buildFrameScript() {
        int t = 120;
        int x = 3000;
        int y = 100;
        int z = 3000;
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
                    // Yaw 180 faces north, looking past the table at z + 1 toward the wall at z -
                    // 1.
                    teleport(x + 0.5, y + 1.0, z + 2.5, 180.0F, 0.0F);
                },
                false));
        steps.add(new Step(
                t += 60,
                "place-table",
                () -> {
                    run("/setblock %d %d %d weatherupdate:almanac_table[facing=north]"
                            .formatted(x, y, z + 1));
                    run("/item replace entity @s hotbar.0 with minecraft:map");
                },
                false));
        steps.add(new Step(t += 20, "hold-map", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        steps.add(new Step(t += 10, "use-on-table", () -> useOnBlock(x, y, z + 1), false));
        // Use the table again with an empty hand to take the chart back.
        steps.add(new Step(t += 40, "empty-hand", () -> {
            // Emptying slot 0 leaves the hand empty, so the next use on the table is made without
            // the map that was just used.
            run("/item replace entity @s hotbar.0 with minecraft:air");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        steps.add(new Step(t += 20, "take-map", () -> useOnBlock(x, y, z + 1), false));
        steps.add(new Step(t += 40, "01-map-in-hand", SelfTest::logChartInInventory, true));
        steps.add(new Step(t += 20, "hang-frame", SelfTest::hangChartInFrame, false));
        steps.add(new Step(t += 60, "02-frame-early", SelfTest::logFramedMap, true));
        steps.add(new Step(t += 100, "03-frame-later", SelfTest::logFramedMap, true));
        steps.add(new Step(t += 20, "open-cartography", () -> {
            run("/setblock %d %d %d minecraft:cartography_table".formatted(x + 3, y, z));
            openCartographyTable(x + 3, y, z);
        }, false));
        steps.add(new Step(t += 20, "zoom", SelfTest::zoomChart, false));
        // The container is closed before the screen is cleared, so the menu opened at the
        // cartography table does not stay open.
        steps.add(new Step(t += 20, "close-menu", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.closeContainer();
            // Runs even with no player, so the screen is closed either way.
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
        int t = 120;
        int x = 3000;
        int y = 100;
        int z = 3000;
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
                    run("/item replace entity @s hotbar.0 with minecraft:writable_book");
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) mc.player.getInventory().selected = 0;
                },
                false));
        steps.add(new Step(t += 30, "bind-book", () -> useOnBlock(x, y, z), false));
        steps.add(new Step(t += 60, "01-almanac-bound", SelfTest::logAlmanac, true));
        steps.add(new Step(t += 20, "hand-to-allay", SelfTest::giveAlmanacToAllay, false));
        // Follow the allay for six readings; only the last one gets a screenshot.
        for (int i = 1; i <= 6; i++) {
            // Readings are 100 ticks apart and labelled 02 to 07, continuing after
            // 01-almanac-bound.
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
        int t = 120;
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
                    teleport(3000.0, 140.0, 3000.0, 90.0F, -25.0F);
                },
                false));
        // Each lambda captures its own layers value. This gives four 200-tick windows separated by
        // 60-tick gaps.
        for (int layers : new int[] {1, 2, 3, 4}) {
            steps.add(new Step(t += 60, "layers-" + layers, () -> {
                run("/weatherupdate set layers " + layers);
                // Cleared before sampling starts so each report covers only its own 200-tick
                // window.
                frameSamples.clear();
                sampling = true;
            }, false));
            steps.add(new Step(t += 200, "report-" + layers, () -> {
                // Sampling stops before the report so the list is not added to while it is read.
                sampling = false;
                reportFrameTimes("layers=" + layers);
            }, false));
        }
        steps.add(new Step(t += 40, "with-chart", () -> {
            run("/weatherupdate set layers 3");
            // The table sits one block below the camera position set in setup.
            run("/setblock %d %d %d weatherupdate:almanac_table".formatted(3000, 139, 3000));
            // A spectator cannot use items on blocks, so the player switches to creative before
            // making the chart.
            run("/gamemode creative");
            run("/item replace entity @s hotbar.0 with minecraft:map");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));
        steps.add(new Step(t += 30, "make-chart", () -> useOnBlock(3000, 139, 3000), false));
        steps.add(new Step(t += 40, "sample-chart", () -> {
            frameSamples.clear();
            sampling = true;
        }, false));
        steps.add(new Step(t += 250, "report-chart", () -> {
            sampling = false;
            reportFrameTimes("layers=3 + live chart");
        }, false));
        // Returns the mod's settings to their defaults after the frame-time runs.
        steps.add(new Step(t += 20, "restore", () -> run("/weatherupdate reset"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }
}
