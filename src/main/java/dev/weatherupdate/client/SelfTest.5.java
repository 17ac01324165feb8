package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.almanac.AlmanacTableBlockEntity;
import dev.weatherupdate.content.IronBellBlock;
import dev.weatherupdate.content.StormSeverity;
import dev.weatherupdate.server.ServerWeather;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.WeatherAccess;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Scripted screenshot tours of the weather, for development without a human
 * pressing keys. Moments are addressed as tick offsets.
 */
public final class SelfTest {

    /**
     * atTick is an absolute offset, not a gap since the previous step. Each builder advances a
     * running t, so steps are added in ascending tick order.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private final List<Step> steps = new ArrayList<>();

    /** Logs the storm severity at the siren test site together with the lectern's signal and the bell's state. */
    private static void logSiren(String label) {
        withServerPlayer((level, player) -> {
            BlockPos base = new BlockPos(3000, 100, 3000);
            BlockPos bellPos = base.east().east();
            // Severity is read at the centre of the lectern's block column.
            int severity = StormSeverity.at(ServerWeather.get(level).sim(), base.getX() + 0.5, base.getZ() + 0.5);
            // This is the comparator signal the lectern emits at the base position.
            int lecternSignal = level.getBlockState(base).getAnalogOutputSignal(level, base);
            BlockState bell = level.getBlockState(bellPos);
            // The POWERED check is made only when the block at bellPos has that property, so a
            // missing or replaced bell logs false instead of failing.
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
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate reset");
        }, false));

        // Every teleport step is followed by a gap of 100 or 120 ticks before its screenshot.
        t += 60;
        // Under the deck, looking up.
        steps.add(new Step(t, "to-under", () -> teleport(3000.0, 120.0, 3000.0, 0f, -55f), false));
        t += 120;
        steps.add(new Step(t, "01-deck-from-below", () -> {}, true));

        // The underside at a shallow angle.
        t += 20;
        steps.add(new Step(t, "to-under-grazing", () -> teleport(3000.0, 150.0, 3000.0, 45f, -22f), false));
        t += 100;
        steps.add(new Step(t, "02-deck-grazing", () -> {}, true));

        // Over the top, looking down, then tilted toward the horizon.
        t += 20;
        steps.add(new Step(t, "to-above", () -> teleport(3000.0, 480.0, 3000.0, 0f, 78f), false));
        t += 120;
        steps.add(new Step(t, "03-deck-from-above", () -> {}, true));
        t += 20;
        steps.add(new Step(t, "to-above-tilted", () -> teleport(3000.0, 480.0, 3000.0, 0f, 25f), false));
        t += 100;
        steps.add(new Step(t, "04-deck-edge-from-above", () -> {}, true));

        // Level with the deck, looking almost straight ahead.
        t += 20;
        steps.add(new Step(t, "to-level", () -> teleport(3000.0, 210.0, 3000.0, 0f, -2f), false));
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
        int t = 120;
        // Lambdas may only capture effectively final locals, so each position is a three-element
        // array (x, y, z) that a later step reads after an earlier step fills it.
        double[] sealedStart = new double[3];
        double[] sealedEnd = new double[3];
        double[] openedStart = new double[3];

        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode survival");
            // The effect lasts 9999 seconds at amplifier 4 (Resistance V), with particles hidden.
            run("/effect give @s minecraft:resistance 9999 4 true");
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set size 0.15");
            run("/weatherupdate set timescale 4.0");
            teleport(3000.0, 100.0, 3000.0, 0f, 0f);
        }, false));

        // The shelter: a 5x5 stone block from y=96 to y=102 with a 3x3x3 hollow
        // inside, closed on every side.
        t += 40;
        steps.add(new Step(t, "build-shelter", () -> {
            int x = 3000;
            int z = 3000;
            // The outer box spans 2998 to 3002 by y 96 to 102. The hollow spans 2999 to 3001 by y
            // 98 to 100. That leaves walls one block thick, a floor two thick (96 to 97) and a
            // roof two thick (101 to 102).
            run(String.format("/fill %d %d %d %d %d %d minecraft:stone", x - 2, 96, z - 2, x + 2, 102, z + 2));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x - 1, 98, z - 1, x + 1, 100, z + 1));
            // The player's feet rest on the hollow's floor at y=98, centred in the middle block.
            teleport(x + 0.5, 98.0, z + 0.5, 0f, 0f);
        }, false));

        // A fixed EF5.
        t += 40;
        steps.add(new Step(t, "drop-tornado", () -> {
            run("/weatherupdate tornado ef5");
            Minecraft mc = Minecraft.getInstance();
            // If there is no player here, sealedStart stays at zero, and the SEALED figure becomes
            // the distance from the world origin.
            if (mc.player != null) {
                sealedStart[0] = mc.player.getX();
                sealedStart[1] = mc.player.getY();
                sealedStart[2] = mc.player.getZ();
            }
        }, false));

        // It takes ticks to descend; log whether it has reached the ground.
        t += 200;
        steps.add(new Step(t, "await-touchdown", () -> {
            WeatherUpdate.LOGGER.info("[selftest] touchdown={} (nothing physical is allowed before this is true)", tornadoOnGround());
        }, false));

        // SEALED: the box is intact and the player is inside it. Nothing should move them.
        t += 120;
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
            int x = 3000;
            int z = 3000;
            // This makes a 3-wide, 2-high opening in the east wall at x=3002, at the player's feet
            // and head height inside the hollow.
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x + 2, 98, z - 1, x + 2, 99, z + 1));
            // Existing cows are removed first, so the count and the peak cover only the six
            // summoned here.
            run("/kill @e[type=minecraft:cow]");
            // The grass floor at y=96 spans x+4 to x+16 and z-6 to z+6, a 13 by 13 patch. The next
            // fill clears everything above it up to y=120, so thrown cows have nothing to hit.
            run(String.format("/fill %d %d %d %d %d %d minecraft:grass_block", x + 4, 96, z - 6, x + 16, 96, z + 6));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x + 4, 97, z - 6, x + 16, 120, z + 6));
            for (int i = 0; i < 6; i++) {
                // The cows stand on the grass at x+6, x+8 … x+16 (3006 to 3016), all at z, with
                // feet at y=97.
                run(String.format("/summon minecraft:cow %d 97 %d", x + 6 + i * 2, z));
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                openedStart[0] = mc.player.getX();
                openedStart[1] = mc.player.getY();
                openedStart[2] = mc.player.getZ();
            }
        }, false));

        // Record the highest point any cow reaches, sampled every 10 ticks.
        double[] cowPeak = {97.0};
        // Twelve samples ten ticks apart cover ticks 10 to 120 after the hole is opened.
        // measure-opened runs 20 ticks after the last sample, which is 140 ticks after opening.
        for (int i = 0; i < 12; i++) {
            t += 10;
            steps.add(new Step(t, "sample-cows-" + i, () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null) return;
                // Only entities the client currently tracks are counted, so cows beyond its loaded
                // range do not contribute.
                for (Entity e : mc.level.entitiesForRendering()) {
                    if (e.getType() == EntityType.COW) {
                        cowPeak[0] = Math.max(cowPeak[0], e.getY());
                    }
                }
            }, false));
        }

        t += 20;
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
        steps.add(new Step(t, "build-canopy", () -> {
            run("/weatherupdate clear");
            int x = 3300;
            int z = 3000;
            teleport(x + 0.5, 100.0, z + 0.5, 0f, 0f);
            // A 41x41 stone floor with the air above it cleared, then the leaf roof.
            run(String.format("/fill %d %d %d %d %d %d minecraft:stone", x - 20, 97, z - 20, x + 20, 97, z + 20));
            run(String.format("/fill %d %d %d %d %d %d minecraft:air", x - 20, 98, z - 20, x + 20, 108, z + 20));
            // The leaves sit at y=101, three blocks above the player's feet at y=98, matching the
            // "+3" in the canopy log. They stop at x+13, so everything from x+14 to x+20 is open
            // sky.
            run(String.format("/fill %d %d %d %d %d %d minecraft:oak_leaves", x - 20, 101, z - 20, x + 13, 101, z + 20));
            // Stand on the floor, under the leaves.
            teleport(x + 0.5, 98.0, z + 0.5, 0f, 0f);
        }, false));

        t += 240;
        steps.add(new Step(t, "drop-tornado-canopy", () -> run("/weatherupdate tornado ef1"), false));

        // Give the funnel time to reach the ground, then put the player back
        // under the leaves and start measuring.
        t += 200;
        steps.add(new Step(t, "await-touchdown-canopy", () -> {
            WeatherUpdate.LOGGER.info("[selftest] canopy touchdown={}", tornadoOnGround());
            // The player is put back on the same spot as in build-canopy (x+0.5, z+0.5), so any
            // movement while the funnel descended is not counted.
            teleport(3300.5, 98.0, 3000.5, 0f, 0f);
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                canopyStart[0] = mc.player.getX();
                canopyStart[1] = mc.player.getY();
                canopyStart[2] = mc.player.getZ();
            }
        }, false));

        t += 30;
        steps.add(new Step(t, "measure-canopy", () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Horizontal and vertical movement are kept apart, because the canopy result depends
            // on the player moving sideways without rising.
            double horizontal = Math.sqrt(sq(mc.player.getX() - canopyStart[0]) + sq(mc.player.getZ() - canopyStart[2]));
            double rise = mc.player.getY() - canopyStart[1];
            WeatherUpdate.LOGGER.info("[selftest] CANOPY after 30 ticks: moved {} sideways, {} up, now at y={} (want: sideways, and NOT up into the leaves at +3)",
                    String.format("%.2f", horizontal), String.format("%.2f", rise), String.format("%.1f", mc.player.getY()));
        }, false));

        // done does not advance t, and it is the last step added.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Whether any of the client's cells currently has its funnel on the ground. */
    private static boolean tornadoOnGround() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        // With no client instance there are no cells to check, so this reports false.
        if (client == null) return false;
        for (StormCell cell : client.sim().cells()) {
            Tornado funnel = cell.tornado();
            // A cell without a tornado is skipped. One funnel on the ground is enough to return
            // true.
            if (funnel != null && funnel.onGround()) return true;
        }
        return false;
    }

    /**
     * The tornado tour: drops an EF0, an EF3 and an EF5 in turn and photographs
     * each while forming, descending, mature and from farther away.
     */
    private void buildTornadoScript() {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            // No cloud cover, no drift, small cells.
            run("/weatherupdate set cloudcover 0.0");
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set size 0.15");
            teleport(3000.0, 140.0, 3000.0, 90f, 0f);
        }, false));

        // Each pass takes 660 ticks. From 120, the three tornadoes end at tick 2100.
        for (String ef : new String[]{"ef0", "ef3", "ef5"}) {
            t += 40;
            steps.add(new Step(t, "clear-" + ef, () -> {
                run("/weatherupdate clear");
                teleport(3000.0, 140.0, 3000.0, 90f, 0f);
            }, false));

            t += 40;
            steps.add(new Step(t, "drop-" + ef, () -> run("/weatherupdate tornado " + ef), false));

            // The funnel is left 160 ticks before the camera moves. The three shots then follow
            // 30, 120 and 320 ticks after to-near.
            t += 160;
            steps.add(new Step(t, "settle-" + ef, () -> {}, false));

            // 260 blocks out along +x, looking back toward the funnel.
            t += 20;
            steps.add(new Step(t, "to-near", () -> teleport(3260.0, 150.0, 3000.0, 90f, -12f), false));

            t += 30;
            steps.add(new Step(t, "01-" + ef + "-forming", () -> {}, true));
            t += 90;
            steps.add(new Step(t, "02-" + ef + "-descending", () -> {}, true));
            t += 200;
            steps.add(new Step(t, "03-" + ef + "-mature", () -> {}, true));

            // A wider view from farther out.
            t += 20;
            steps.add(new Step(t, "to-far", () -> teleport(3620.0, 160.0, 3000.0, 90f, -5f), false));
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
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/gamemode spectator");
            run("/weatherupdate set size 0.35");
            run("/weatherupdate set speed 0.0");
            run("/weatherupdate set cloudcover 0.0");
            run("/weatherupdate set height 100");
            teleport(3000.0, 140.0, 3000.0, 90f, 0f);
        }, false));

        // Each pass takes 560 ticks, so both storms finish at tick 1240.
        for (String type : new String[]{"thunderstorm", "shower"}) {
            t += 40;
            steps.add(new Step(t, "clear-" + type, () -> run("/weatherupdate clear"), false));

            t += 40;
            steps.add(new Step(t, "spawn-" + type, () -> run("/weatherupdate spawn " + type), false));

            // Let the cell develop.
            t += 200;
            steps.add(new Step(t, "settle-" + type, () -> {}, false));

            // 700 blocks out, looking back at the storm.
            t += 20;
            steps.add(new Step(t, "to-700-" + type, () -> teleport(3700.0, 235.0, 3000.0, 90f, 12f), false));
            t += 120;
            steps.add(new Step(t, "01-" + type + "-from-700", () -> {}, true));

            // 1400 blocks out.
            t += 20;
            steps.add(new Step(t, "to-1400-" + type, () -> teleport(4400.0, 245.0, 3000.0, 90f, 6f), false));
            t += 120;
            steps.add(new Step(t, "02-" + type + "-from-1400", () -> {}, true));
        }

        // done does not advance t, and it is the last step added.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Puts the first bound almanac in the inventory into the player's hand, moving it to the hotbar if needed. */
    private static void selectAlmanac() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Inventory inv = mc.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (AlmanacBook.isBound(inv.getItem(i))) {
                // Inventory slots 0 to 8 are the hotbar and can be selected directly. Any other
                // slot is first copied into hotbar slot 0 by a command.
                if (i < 9) {
                    inv.selected = i;
                } else {
                    run("/item replace entity @s hotbar.0 from entity @s container." + i);
                    // The selection changes on the client at once, while the copy comes from a
                    // command that the server carries out.
                    inv.selected = 0;
                }
                WeatherUpdate.LOGGER.info("[selftest] holding the bound almanac from slot {}", i);
                return;
            }
        }
        WeatherUpdate.LOGGER.info("[selftest] no bound almanac in the inventory to hold");
    }

    /** Brings the nearest allay to the player and right-clicks it with the main hand. */
    private static void interactWithNearestAllay() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null || mc.level == null) return;
        // The command pulls the allay to the player's position, but the client scan below may
        // still see the positions from before the teleport.
        run("/tp @e[type=minecraft:allay,limit=1,sort=nearest] ~ ~ ~");
        Entity nearest = null;
        // Distances stay squared while comparing, and the square root is taken only for the log.
        double best = Double.MAX_VALUE;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof Allay)) continue;
            double d = e.distanceToSqr(mc.player);
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        // No allay among the client's entities means no interaction is attempted.
        if (nearest == null) {
            WeatherUpdate.LOGGER.info("[selftest] no allay on the client to right-click");
            return;
        }
        InteractionResult result = mc.gameMode.interact(mc.player, nearest, InteractionHand.MAIN_HAND);
        WeatherUpdate.LOGGER.info("[selftest] right-clicked the allay at {} blocks, holding {} -> {}",
                String.format("%.1f", Math.sqrt(best)), mc.player.getMainHandItem().getItem(), result);
    }

    /** Logs what every allay on the server is carrying and how far it is from the almanac table. */
    private static void probeCourier() {
        withServerPlayer((level, player) -> {
            BlockPos table = new BlockPos(3000, 100, 3000);
            boolean tableThere = level.getBlockEntity(table) instanceof AlmanacTableBlockEntity;
            boolean simThere = WeatherAccess.of(level) != null;
            boolean found = false;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay allay) {
                    found = true;
                    ItemStack held = allay.getItemInHand(InteractionHand.MAIN_HAND);
                    double distance = allay.position()
                            .distanceTo(new Vec3(table.getX() + 0.5, table.getY() + 1.6, table.getZ() + 0.5));
                    WeatherUpdate.LOGGER.info("[selftest] courier: held={} bound={} writtenAt={} y={} distToTable={} tableThere={} simThere={}",
                            held.getItem(), AlmanacBook.isBound(held), AlmanacBook.writtenAt(held),
                            String.format("%.1f", allay.getY()), String.format("%.1f", distance),
                            tableThere, simThere);
                }
            }
            // found is set only by an allay seen in the server level, independent of whether the
            // table or the simulation is present.
            if (!found) {
                WeatherUpdate.LOGGER.info("[selftest] courier: NO allay on the server at all");
            }
        });
    }
}
