package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacCharts;
import dev.weatherupdate.almanac.AlmanacTableBlockEntity;
import dev.weatherupdate.content.ShockedEffect;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class SelfTest {

    /**
     * atTick is an absolute tick from the start of the script, not a gap from the previous step.
     * Steps with screenshot=true and an empty action exist only to capture the view.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private final List<Step> steps = new ArrayList<>();

    /** Counts the lightning bolts still alive in the player's dimension, on the server thread. */
    private static void logBolts() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.level == null) return;
        ResourceKey<Level> dim = mc.level.dimension();
        // Entity counting is posted to the integrated server's thread. The dimension key is taken
        // on the client thread first, so the task looks at the same dimension the player was in
        // when the probe fired.
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null) return;
            int bolts = 0;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof LightningBolt) bolts++;
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER 40 splash bottles thrown -> {} bolts still alive (fizzle constant is {})",
                    bolts, 0.5F);
        });
    }

    /** Reports every effect cloud and every zombie, with its shocked state and distance to the nearest cloud. */
    private static void logShocked() {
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
                    // "left" is the cloud's remaining life in ticks: its duration minus the ticks
                    // it has already lived.
                    clouds.append(String.format("cloud r=%.2f left=%d ", cloud.getRadius(),
                            cloud.getDuration() - cloud.tickCount));
                }
                if (e instanceof Zombie zombie) subjects.add(zombie);
            }
            StringBuilder mobs = new StringBuilder();
            for (Zombie zombie : subjects) {
                // If the effect has not been registered, INSTANCE is null and every zombie is
                // reported as not shocked, instead of hasEffect being called with null.
                boolean shocked = ShockedEffect.INSTANCE != null && zombie.hasEffect(ShockedEffect.INSTANCE);
                // Double.MAX_VALUE marks "no cloud found". The report prints "-" for it instead of
                // a huge number.
                double nearest = Double.MAX_VALUE;
                // The entity list is walked again for every zombie, so the cost grows with zombies
                // times entities. That only suits the small test setups.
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
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return;
        BlockPos pos = new BlockPos(x, y, z);
        // Aims at the center of the block's top face, as a player clicking straight down would.
        // The false flag marks the hit as outside the block.
        BlockHitResult hit = new BlockHitResult(new Vec3(x + 0.5, y + 1.0, z + 0.5), Direction.UP, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
    }

    /** What the almanac table holds, as the client and the server each see it. */
    private static void logContent() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        BlockEntity be = mc.level.getBlockEntity(new BlockPos(3000, 100, 3000));
        String held = "-";
        boolean radar = false;
        if (be instanceof AlmanacTableBlockEntity table) {
            held = table.getMap().isEmpty() ? "empty" : table.getMap().getDescriptionId();
            radar = AlmanacCharts.isChart(table.getMap());
        }
        String clientData = "no-map";
        if (be instanceof AlmanacTableBlockEntity table && !table.getMap().isEmpty()) {
            // The map data can be null on the client even when the table holds a map. That case is
            // logged as such rather than treated as an error.
            MapItemSavedData data = MapItem.getSavedData(table.getMap(), mc.level);
            clientData = data == null ? "NULL (client has no map data)"
                    : "colors=" + data.colors.length + " nonBlank=" + countNonBlank(data.colors);
        }
        WeatherUpdate.LOGGER.info("[selftest] client map data: {}", clientData);
        WeatherUpdate.LOGGER.info("[selftest] almanac table at {},{},{}: block={} holding={} marked={}",
                3000, 100, 3000,
                mc.level.getBlockState(new BlockPos(3000, 100, 3000)).getBlock().getDescriptionId(), held, radar);
        WeatherUpdate.LOGGER.info("[selftest] CLIENT holding: {} (slot {})",
                mc.player.getMainHandItem().isEmpty() ? "nothing" : mc.player.getMainHandItem().getItem().toString(),
                mc.player.getInventory().selected);
        withServerPlayer((level, player) -> {
            BlockEntity serverBe = level.getBlockEntity(new BlockPos(3000, 100, 3000));
            String serverHeld = serverBe instanceof AlmanacTableBlockEntity table
                    ? table.getMap().isEmpty() ? "empty" : table.getMap().getItem().toString() : "no block entity";
            WeatherUpdate.LOGGER.info("[selftest] SERVER table holding: {} | player holding: {}", serverHeld,
                    player.getMainHandItem().isEmpty() ? "nothing" : player.getMainHandItem().getItem().toString());
        });
    }

    /**
     * Counts color entries that are not 0. All other values count as drawn.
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
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        BlockPos pos = new BlockPos(2997, 100, 3000);
        WeatherUpdate.LOGGER.info("[selftest] brewing stand block at {} is {}", pos,
                mc.level.getBlockState(pos).getBlock().getDescriptionId());
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            // mc.level is read again here on the server thread, when the task runs, not when
            // logBrewery was called.
            ServerLevel level = server.getLevel(mc.level.dimension());
            if (level == null) return;
            if (level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand) {
                StringBuilder sb = new StringBuilder();
                // Slots 0 to 2 of a brewing stand are its bottle slots. The ingredient and fuel
                // slots are left out.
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
        // Every script waits 120 ticks before its first step. Each step's time is the previous one
        // plus a gap, so changing one gap shifts every later step.
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set layers 1");
            teleport(3000.0, 140.0, 3000.0, 0.0F, -55.0F);
        }, false));
        t += 40;
        steps.add(new Step(t, "report-camera", SelfTest::logCameraBlock, false));
        t += 120;
        steps.add(new Step(t, "01-one-layer", () -> {}, true));
        t += 20;
        steps.add(new Step(t, "three-layers", () -> run("/weatherupdate set layers 3"), false));
        t += 120;
        steps.add(new Step(t, "02-three-layers", () -> {}, true));
        // "done" comes 20 ticks after the last screenshot, so that capture has time to finish.
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    private void buildRainScript() {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            teleport(0.0, 120.0, 0.0);
        }, false));
        t += 40;
        steps.add(new Step(t, "spawn-storm", () -> run("/weatherupdate spawn thunderstorm"), false));
        t += 180;
        steps.add(new Step(t, "01-below-deck-raining", SelfTest::logRain, true));
        t += 20;
        steps.add(new Step(t, "rise-above-deck", () -> teleport(0.0, 200.0, 0.0), false));
        // The reading two ticks after crossing catches the first frames of the change. The one 40
        // ticks later shows the settled state. The move back down repeats the same pair.
        t += 2;
        steps.add(new Step(t, "02-just-above-deck", SelfTest::logRain, true));
        t += 40;
        steps.add(new Step(t, "03-settled-above-deck", SelfTest::logRain, true));
        t += 20;
        steps.add(new Step(t, "back-below", () -> teleport(0.0, 120.0, 0.0), false));
        t += 2;
        steps.add(new Step(t, "04-just-below-deck", SelfTest::logRain, true));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    private void buildGameplayScript() {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // 3 is the vanilla default random tick speed, set here so crop and block ticks run at
            // their normal rate during the sprint.
            run("/gamerule randomTickSpeed 3");
            buildRig(0);
            buildRig(3000);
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
        steps.add(new Step(t, "sprint", () -> run("/tick sprint 20000"), false));
        t += 200;
        steps.add(new Step(t, "03-after-sprint", SelfTest::logRig, true));
        t += 20;
        steps.add(new Step(t, "unsprint", () -> run("/tick unfreeze"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    /** Only the driving client sets up the world; the other one just takes the same view. */
    private void buildMultiplayerScript(boolean setup) {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            // Only the driving client changes world state. The other client still teleports, so
            // both screenshots come from the same viewpoint.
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
            // Freezing after 160 ticks lets the storm form first. The screenshot then shows a sky
            // that no longer moves.
            if (setup) run("/tick freeze");
        }, false));
        t += 120;
        steps.add(new Step(t, "01-sky", SelfTest::logSky, true));
        steps.add(new Step(t + 40, "done", () -> {}, false));
    }

    /** Sim tick against day time at normal, frozen and fast tick rates, and across a time skip. */
    private void buildClockScript() {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/gamerule doDaylightCycle false");
            run("/tick rate 20");
            teleport(0.0, 160.0, 0.0, 0.0F, -30.0F);
        }, false));
        t += 40;
        // Each phase logs a start and an end 100 ticks apart. The two differences compare sim tick
        // progress with day time under that tick rate.
        steps.add(new Step(t, "A-normal-start", SelfTest::logClock, false));
        t += 100;
        steps.add(new Step(t, "B-normal-end", SelfTest::logClock, false));
        t += 20;
        steps.add(new Step(t, "freeze", () -> run("/tick freeze"), false));
        t += 40;
        steps.add(new Step(t, "C-frozen-start", SelfTest::logClock, false));
        t += 100;
        steps.add(new Step(t, "D-frozen-end", SelfTest::logClock, false));
        t += 20;
        steps.add(new Step(t, "unfreeze-and-speed-up", () -> {
            run("/tick unfreeze");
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
        // The daylight cycle is off, so day time moves here only by this jump. It shows whether
        // the sim follows a skip.
        steps.add(new Step(t, "skip-a-night", () -> run("/time add 11000"), false));
        t += 60;
        steps.add(new Step(t, "H-after-skip", SelfTest::logClock, false));
        steps.add(new Step(t + 40, "done", () -> {}, false));
    }

    /** FPS for one to four cloud layers, standing still and then flying. */
    private void buildPerfScript() {
        int t = 120;
        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            run("/weatherupdate set layers 1");
            teleport(0.0, 140.0, 0.0, 0.0F, -35.0F);
        }, false));
        // Each layer count takes 20 + 200 + 100 (flight) + 5 = 325 ticks. Starting at 120, the
        // loop ends at 1420, "still-again" fires at 1640 and "done" at 1680.
        for (int n = 1; n <= 4; n++) {
            // A copy of the loop variable, because the lambdas below can only capture an
            // effectively final value.
            int layers = n;
            t += 20;
            steps.add(new Step(t, "set-" + layers, () -> run("/weatherupdate set layers " + layers), false));
            t += 200;
            steps.add(new Step(t, "still-" + layers, () -> logFps(layers), false));
            t = addFlight(t, layers);
            // The FPS reading comes 5 ticks after the last hop, so it measures while the view is
            // still catching up.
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
        // The hops reach x = 40 up to x = 1000. Moving 40 blocks every 4 ticks is 10 blocks per
        // tick, which forces new terrain and clouds into view.
        for (int hop = 1; hop <= 25; hop++) {
            int x = hop * 40;
            t += 4;
            steps.add(new Step(t, "fly-" + layers + "-" + hop, () -> teleport(x, 160.0, 0.0, 90.0F, -20.0F), false));
        }
        return t;
    }

    // --- Probes ----------------------------------------------------------------

    private static void logFps(int layers) {
        Minecraft mc = Minecraft.getInstance();
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null) return;
        WeatherUpdate.LOGGER.info("[selftest] layers={} fps={} activeLayers={} regenLast={}us regenWorst={}us",
                layers, mc.getFps(),
                client.clouds().activeLayerCount(),
                client.clouds().lastRegenNanos() / 1000L,
                client.clouds().worstRegenNanos() / 1000L);
        // Stats are reset after each reading, so the worst regen time in the next line covers only
        // the span since this probe.
        client.clouds().resetRegenStats();
    }

    private static void logCameraBlock() {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (mc.level == null || camera == null) return;
        BlockPos pos = camera.blockPosition();
        WeatherUpdate.LOGGER.info("[selftest] camera at {} in {} canSeeSky={}",
                pos, BuiltInRegistries.BLOCK.getKey(mc.level.getBlockState(pos).getBlock()),
                mc.level.canSeeSky(pos));
    }

    private static void logClock() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        Minecraft mc = Minecraft.getInstance();
        if (client == null || mc.level == null) return;
        WeatherUpdate.LOGGER.info("[selftest] simTick={} dayTime={} storms={}",
                client.sim().tick(), mc.level.getDayTime(), client.sim().cells().size());
    }
}
