package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacTableBlockEntity;
import dev.weatherupdate.content.LightningBottles;
import dev.weatherupdate.content.ThrownLightningBottle;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.level.Level;

public final class SelfTest {

    /**
     * atTick is absolute, not a gap: builders pass the running total t, so reordering steps means
     * recomputing every later tick.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private final List<Step> steps = new ArrayList<>();

    // --- showcase script -------------------------------------------------------
    //
    // Screenshots of the almanac table, a lingering lightning bottle cloud and
    // the shocked effect icon, all staged around one table at x,y,z.

    private void buildShowcaseScript() {
        // Scene origin.
        int x = 3000;
        int y = 100;
        int z = 3000;
        // First step at tick 120; each "t += n" starts a step n ticks after the previous one, e.g.
        // setup 120, place-table 160, chart-on-table 200, screenshot 340.
        int t = 120;

        // 1. Prepare the ground.
        steps.add(new Step(t += 0, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // Keeps command output out of the chat in screenshots; restore turns it back on.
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
            // Hides the HUD for the scene shots; it stays hidden until get-shocked.
            Minecraft.getInstance().options.hideGui = true;
        }, false));

        // 2. The table, a map in hand.
        steps.add(new Step(t += 40, "place-table", () -> {
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table[facing=north]", x, y, z));
            run("/item replace entity @s hotbar.0 with minecraft:map");
            Minecraft mc = Minecraft.getInstance();
            // Selects hotbar.0 so the map just placed there is in hand for chart-on-table.
            if (mc.player != null) mc.player.getInventory().selected = 0;
            // Stand at the table's corner, looking down at it.
            teleport(x + 1.7, y + 1.45, z + 1.7, 135f, 30f);
        }, false));

        // 3. Use the map on the table.
        steps.add(new Step(t += 40, "chart-on-table", () -> {
            useOnBlock(x, y, z);
        }, false));
        steps.add(new Step(t += 140, "01-almanac-table", () -> {}, true));

        // 4. Throw a lingering bottle in front of the camera.
        steps.add(new Step(t += 20, "clear-hand", () -> {
            run("/clear @s");
            // Spectator for the cloud shots; creative is restored before the effect is applied.
            run("/gamemode spectator");
            teleport(x - 5.0, y + 1.7, z + 0.5, -90f, 14f);
        }, false));
        steps.add(new Step(t += 20, "throw-lingering", () ->
                throwLingeringAt(x - 1.0, y + 1.5, z + 0.5), false));
        steps.add(new Step(t += 50, "02-lingering-cloud", () -> {}, true));

        // 5. Move closer to the cloud.
        steps.add(new Step(t += 40, "close-in", () ->
                teleport(x - 3.4, y + 1.5, z + 0.5, -90f, 18f), false));
        steps.add(new Step(t += 30, "03-lingering-cloud-close", () -> {}, true));

        // 6. Apply the shocked effect directly.
        steps.add(new Step(t += 20, "get-shocked", () -> {
            // The HUD must be back on for the effect icon screenshots.
            Minecraft.getInstance().options.hideGui = false;
            run("/gamemode creative");
            // 120 seconds at amplifier 0 with particles hidden; that outlasts the remaining 110
            // ticks of the script, and restore clears it.
            run("/effect give @s weatherupdate:shocked 120 0 true");
        }, false));

        // 7. Show the effect icon in the inventory screen.
        steps.add(new Step(t += 20, "open-inventory", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.setScreen(new InventoryScreen(mc.player));
        }, false));
        steps.add(new Step(t += 30, "04-shocked-icon-inventory", () -> {}, true));

        steps.add(new Step(t += 20, "close-inventory",
                () -> Minecraft.getInstance().setScreen(null), false));

        // 8. And on the HUD.
        steps.add(new Step(t += 20, "05-shocked-icon-hud", () -> {}, true));

        steps.add(new Step(t += 20, "restore", () -> {
            Minecraft.getInstance().options.hideGui = false;
            run("/gamerule sendCommandFeedback true");
            run("/effect clear @s");
            run("/weatherupdate reset");
        }, false));
        // "t + 20", not "+=": the final step and nothing reads t afterwards.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- particle candidate comparison -------------------------------------------
    //
    // Four area effect clouds side by side, one per candidate particle, so they
    // can be compared in one screenshot.

    private void buildParticleScript() {
        int x = 3000;
        int y = 100;
        int z = 3000;
        int t = 120;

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

        steps.add(new Step(t += 40, "spawn-candidates", SelfTest::spawnParticleCandidates, false));
        steps.add(new Step(t += 50, "01-particle-candidates", () -> {}, true));
        steps.add(new Step(t += 60, "02-particle-candidates", () -> {}, true));

        steps.add(new Step(t += 20, "restore", () -> {
            Minecraft.getInstance().options.hideGui = false;
            run("/gamerule sendCommandFeedback true");
            run("/kill @e[type=minecraft:area_effect_cloud]");
        }, false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    private static void spawnParticleCandidates() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        // Entities may only be added on the server thread, so the work is queued there; the
        // dimension is read on the client thread first and looked up again inside.
        server.execute(() -> {
            ServerLevel lvl = server.getLevel(dim);
            if (lvl == null) return;
            ParticleOptions[] options = {
                    ParticleTypes.END_ROD, ParticleTypes.FIREWORK,
                    ParticleTypes.ENCHANTED_HIT, ParticleTypes.GLOW
            };
            // Parallel to options: names[i] labels options[i] in the log.
            String[] names = {"END_ROD", "FIREWORK", "ENCHANTED_HIT(now)", "GLOW"};
            // One cloud every 8 blocks along x.
            for (int i = 0; i < options.length; i++) {
                // Gives x = 2988, 2996, 3004, 3012, centred on 3000; with radius 3 the clouds span
                // 2985 to 3015, inside the floor from 2980 to 3020.
                double x = 2988 + i * 8;
                // Half a block above the floor, whose top face is at y = 100.
                AreaEffectCloud cloud = new AreaEffectCloud(lvl, x, 100.5, 3000.0);
                cloud.setRadius(3.0f);
                // 600 ticks is 30 seconds, well past both screenshots (50 and 110 ticks after
                // spawning); restore kills the clouds 130 ticks after spawning.
                cloud.setDuration(600);
                // No start-up delay, so particles show from the cloud's first tick.
                cloud.setWaitTime(0);
                cloud.setParticle(options[i]);
                lvl.addFreshEntity(cloud);
                WeatherUpdate.LOGGER.info("[selftest] candidate {} at x={}", names[i], x);
            }
        });
    }

    // --- throwing a bottle by hand ---------------------------------------------

    private static void throwLingeringAt(double wx, double wy, double wz) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        // Spawned on the server thread, like the particle clouds, with the client's dimension
        // captured before the hop.
        server.execute(() -> {
            ServerLevel lvl = server.getLevel(dim);
            if (lvl == null) return;
            ThrownLightningBottle bottle = new ThrownLightningBottle(
                    LightningBottles.THROWN_TYPE, lvl);
            // Set before the bottle is added to the level.
            bottle.setLingering(true);
            bottle.setPos(wx, wy, wz);
            // Straight down, slowly, with no spread.
            bottle.shoot(0.0, -1.0, 0.0, 0.5f, 0.0f);
            lvl.addFreshEntity(bottle);
        });
    }

    // --- allay return lifecycle --------------------------------------------------

    private void buildAllayReturnScript() {
        int x = 3000;
        int y = 100;
        int z = 3000;
        int t = 120;

        steps.add(new Step(t += 0, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode creative");
            run("/kill @e[type=minecraft:allay]");

            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_stone",
                    x - 5, y - 1, z - 5, x + 5, y - 1, z + 5));
            // A clear shaft above the table.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 2, y + 1, z - 2, x + 2, y + 218, z + 2));
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table", x, y, z));

            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");

            teleport(x + 4.0, y + 1, z + 4.0, 135f, 0f);
        }, false));

        steps.add(new Step(t += 60, "bind", () -> {
            run("/item replace entity @s hotbar.0 with minecraft:writable_book");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) mc.player.getInventory().selected = 0;
        }, false));

        steps.add(new Step(t += 20, "click-table", () -> {
            useOnBlock(x, y, z);
        }, false));

        steps.add(new Step(t += 40, "launch-stale-courier",
                SelfTest::launchStaleCourier, false));

        // Log the courier every four seconds while it travels.
        for (int i = 1; i <= 34; i++) {
            steps.add(new Step(t += 80, String.format("%02d-return", i),
                    SelfTest::logCourier, false));
        }
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    // --- carrying, losing, and reclaiming an almanac ----------------------------

    private void buildHandoverScript() {
        int x = 3000;
        int y = 100;
        int z = 3000;
        int t = 120;

        // /fill and /setblock act only on loaded chunks, so the player stands at the scene for 100
        // ticks before setup builds it.
        steps.add(new Step(t += 0, "goto", () -> {
            run("/gamemode creative");
            teleport(x + 2.0, y + 1.0, z + 2.0, 135f, 0f);
        }, false));

        steps.add(new Step(t += 100, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/clear");
            run("/kill @e[type=minecraft:allay]");
            run("/kill @e[type=minecraft:item]");

            run(String.format("/fill %d %d %d %d %d %d minecraft:smooth_stone",
                    x - 5, y - 1, z - 5, x + 5, y - 1, z + 5));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air",
                    x - 2, y + 1, z - 2, x + 2, y + 218, z + 2));
            run(String.format("/setblock %d %d %d weatherupdate:almanac_table", x, y, z));

            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");

            teleport(x + 2.0, y + 1.0, z + 2.0, 135f, 0f);
        }, false));

        // The table must exist before anything is bound to it.
        steps.add(new Step(t += 20, "check-scene", () -> withServerPlayer((lvl, player) -> {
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

        steps.add(new Step(t += 40, "01-after-bind", SelfTest::logAlmanac, false));
        // The expected counts follow one pattern throughout: 1,1,1 while an allay holds the
        // almanac and 1,0,1 once it is taken back or its holder is killed.
        steps.add(new Step(t += 10, "census-bound",
                () -> censusAlmanacs("bound", 1, 0, 0), false));

        steps.add(new Step(t += 20, "summon-allay", () -> {
            run(String.format("/summon minecraft:allay %d %d %d",
                    x + 2, y + 2, z + 2));
        }, false));

        // Hand the almanac to the allay.
        steps.add(new Step(t += 40, "hold-almanac", SelfTest::selectAlmanac, false));
        steps.add(new Step(t += 20, "right-click-allay",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 20, "02-after-handover",
                () -> logAllAlmanacs("after-handover"), false));
        steps.add(new Step(t += 10, "census-handover",
                () -> censusAlmanacs("after-handover", 1, 1, 1), false));
        for (int i = 1; i <= 3; i++) {
            steps.add(new Step(t += 30, String.format("%02d-carrying", i),
                    SelfTest::probeCourier, false));
        }
        // Runs 250 ticks after the last probe and checks against y + 15, i.e. y = 115.
        steps.add(new Step(t += 250, "climb-check",
                () -> checkCourierClimbing(y + 15), false));

        // Take it back with an empty hand.
        steps.add(new Step(t += 20, "empty-hand",
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // Hotbar slot 8 holds nothing here, as setup cleared the inventory and only
                    // hotbar.0 was filled, so the next click is made with an empty hand.
                    if (mc.player != null) mc.player.getInventory().selected = 8;
                }, false));
        steps.add(new Step(t += 20, "take-it-back",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 40, "03-after-takeback",
        () -> logAllAlmanacs("after-takeback"), false));
        steps.add(new Step(t += 10, "census-takeback",
                () -> censusAlmanacs("after-takeback", 1, 0, 1), false));

        // Repeat the give-and-take to check the state survives more than one round.
        for (int round = 2; round <= 3; round++) {
            // The loop variable changes between rounds, so the lambdas capture this per-round
            // copy.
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
        steps.add(new Step(t += 20, "give-for-kill",
                SelfTest::interactWithNearestAllay, false));
        steps.add(new Step(t += 20, "census-before-kill",
                () -> censusAlmanacs("before-kill", 1, 1, 1), false));
        steps.add(new Step(t += 40, "kill-the-courier",
                () -> run("/kill @e[type=minecraft:allay]"), false));
        steps.add(new Step(t += 40, "census-after-kill",
                () -> censusAlmanacs("after-kill", 1, 0, 1), false));

        // A new courier gets the almanac, then its table is removed.
        steps.add(new Step(t += 20, "respawn-allay", () -> {
            run(String.format("/summon minecraft:allay %d %d %d",
                    x + 2, y + 2, z + 2));
        }, false));
        steps.add(new Step(t += 30, "hold-almanac-again", SelfTest::selectAlmanac, false));
        steps.add(new Step(t += 20, "give-it-back",
                SelfTest::interactWithNearestAllay, false));
        // Default replace mode: the table is removed without being broken or dropping anything.
        steps.add(new Step(t += 40, "break-the-table",
                () -> run(String.format("/setblock %d %d %d minecraft:air", x, y, z)), false));
        for (int i = 1; i <= 3; i++) {
            steps.add(new Step(t += 40, String.format("%02d-orphaned", i),
                    SelfTest::probeCourier, false));
        }
        steps.add(new Step(t += 20, "orphaned-is-writable", SelfTest::checkOrphanedBook, false));
        steps.add(new Step(t += 20, "empty-hand-orphan",
                () -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) mc.player.getInventory().selected = 8;
                }, false));
        steps.add(new Step(t += 20, "click-orphaned-courier",
                SelfTest::interactWithNearestAllay, false));
        // Same check as before the click, now run after the orphaned courier was clicked.
        steps.add(new Step(t += 40, "census-orphaned", SelfTest::checkOrphanedBook, false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }
}
