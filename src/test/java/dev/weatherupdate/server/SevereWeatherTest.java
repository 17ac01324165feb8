/*
 * Drives whole game runs through FabricGame using mixed step lists. Plain strings are typed as
 * lines, Runnables made by at run on the game's thread between lines, and objects from later
 * become a line only when reached. The helpers reach into the running game by reflection through
 * the thread's context class loader to read blocks, rain, the player and storm cells. statuses
 * parses the printed status lines into arrays. Arrays declared outside a step list carry values
 * from the game thread back to the assertions, which run after FabricGame.run returns.
 */
package dev.weatherupdate.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Severe weather on the server world, through the Fabric program. */
class SevereWeatherTest {
    /**
     * Each test gets its own world folder.
     */
    @TempDir
    Path dir;

    /** A step run on the game's thread between typed lines. */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Wraps a Step so it fits in a step list as a Runnable. Any checked exception it throws is
     * rethrown as an IllegalStateException around the cause.
     */
    static Runnable at(Step step) {
        return () -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Calls a public method of a game object (or class, for a static one) by name and argument count. */
    static Object invoke(Object target, String name, Object... args) throws ReflectiveOperationException {
        // A Class target means a static call: the methods are searched on that class, and the call
        // gets null as its receiver.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        // Only public methods, inherited ones included, are searched. The first with the right
        // name and argument count wins; overloads with the same count are not told apart by type.
        Method method = Arrays.stream(type.getMethods()).filter(m -> m.getName().equals(name) && m.getParameterCount() == args.length)
                .findFirst().orElseThrow(() -> new NoSuchMethodException(name));
        return method.invoke(target instanceof Class<?> ? null : target, args);
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException {
        // Resolves a game type by name through the current thread's context class loader. The
        // helpers below all go through it, and the tests call them from at steps that run on the
        // game's thread.
        return Thread.currentThread().getContextClassLoader().loadClass(name);
    }

    static Object pos(int x, int y, int z) throws ReflectiveOperationException {
        // Builds a BlockPos through its three-int constructor, to pass as an argument to the level
        // methods found by invoke.
        return gameClass("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
    }

    static Object overworld() throws ReflectiveOperationException {
        return FabricGame.overworld(Thread.currentThread().getContextClassLoader());
    }

    /** The running game's player on the server. */
    static Object player() throws ReflectiveOperationException {
        // Both fields are read with getDeclaredField and setAccessible, so they need not be
        // public. current is static, hence the get(null) below.
        Field current = gameClass("standin.game.Game").getDeclaredField("current");
        current.setAccessible(true);
        Field player = current.getType().getDeclaredField("serverPlayer");
        player.setAccessible(true);
        return player.get(current.get(null));
    }

    static boolean rainingAt(int x, int y, int z) throws ReflectiveOperationException {
        // Asks the overworld level's isRainingAt at that spot; every rain assertion builds on
        // this.
        return (boolean) invoke(overworld(), "isRainingAt", pos(x, y, z));
    }

    /** How many of the grass tops (y 63) on a grid around spawn are dirt. */
    static int dirt() throws ReflectiveOperationException {
        // Samples every fourth block from -36 to 36 on each axis, a 19 by 19 grid of 361 spots,
        // and counts those whose state prints exactly as plain dirt.
        Object level = overworld();
        int n = 0;
        for (int x = -36; x <= 36; x += 4)
            for (int z = -36; z <= 36; z += 4)
                if (invoke(level, "getBlockState", pos(x, 63, z)).toString().equals("Block{minecraft:dirt}")) n++;
        return n;
    }

    /** Each "status" line of the output: position and health by entity, in order. */
    static List<double[]> statuses(String output, String kind) {
        List<double[]> found = new ArrayList<>();
        // Groups 1 to 3 are the position, 4 to 6 the motion and 7 the health. In each array, index
        // 0 is x, 1 is y, 2 is z and 6 is health. The kind goes into the pattern unescaped.
        Matcher m = Pattern.compile("Status " + kind + "\\[.*] at (\\S+) (\\S+) (\\S+) motion (\\S+) (\\S+) (\\S+) health (\\S+)").matcher(output);
        while (m.find()) {
            double[] v = new double[7];
            for (int i = 0; i < 7; i++) v[i] = Double.parseDouble(m.group(i + 1));
            found.add(v);
        }
        return found;
    }

    @Test
    void aTornadoScoursDragsFlingsAndForcesDoorsAndTheGroundGrowsBack() throws Exception {
        // The settings come first, then creative mode. Then oak doors fill x 40 to 80 and iron
        // doors fill x -80 to -40, both across z -80 to 80 at y 64, for the door checks at the
        // end.
        List<Object> steps = new ArrayList<>(List.of("/weatherupdate set speed 0", "/weatherupdate set size 0.15",
                "/weatherupdate set timescale 1", "/gamemode creative",
                "/fill 40 64 -80 80 64 80 minecraft:oak_door", "/fill -80 64 -80 -40 64 80 minecraft:iron_door"));
        // Cows stand every 10 blocks from -30 to 30 on both axes, with the centre left out: 48
        // cows.
        for (int x = -30; x <= 30; x += 10)
            for (int z = -30; z <= 30; z += 10) if (x != 0 || z != 0) steps.add("/summon minecraft:cow " + x + " 64 " + z);
        steps.addAll(List.of("tick 1", "/weatherupdate tornado ef5"));
        // Twenty rounds of 20 ticks, each followed by a status line, record cow positions over
        // about 400 ticks of tornado.
        for (int i = 0; i < 20; i++) steps.addAll(List.of("tick 20", "status cow"));
        int[] dirt = new int[3];
        steps.add(at(() -> dirt[0] = dirt()));
        // Scours from tick 50 on come due 3000 ticks later; the last ones before tick 400 + 3000.
        steps.addAll(List.of("/weatherupdate clear", "/tick sprint 2600", "tick 1"));
        steps.add(at(() -> dirt[1] = dirt()));
        // The first count comes near tick 401. The second, after the 2600-tick sprint, comes near
        // tick 3002, before the first regrowth is due at 50 + 3000. The third comes near tick
        // 3502, after the last is due at 400 + 3000.
        steps.addAll(List.of("/tick sprint 500", "tick 1"));
        steps.add(at(() -> dirt[2] = dirt()));
        FabricGame game = FabricGame.run(dir, List.of(), steps);

        assertTrue(game.output.contains("sound minecraft:entity.lightning_bolt.thunder (WEATHER)"), "the roar");
        assertTrue(dirt[0] > 20, "scoured: " + dirt[0]);
        assertEquals(dirt[0], dirt[1], "nothing grows back before its time");
        assertEquals(0, dirt[2], "all grown back");

        List<double[]> cows = statuses(game.output, "Cow");
        // Dragged means some cow got more than 40 blocks out on x or z; flung means some cow rose
        // above y 200.
        assertTrue(cows.stream().anyMatch(c -> Math.abs(c[0]) > 40 || Math.abs(c[2]) > 40), "dragged");
        assertTrue(cows.stream().anyMatch(c -> c[1] > 200), "flung");
        assertTrue(game.output.contains("hurt by DamageSource (weatherupdate.debris)"), "debris");

        int oak = 0, iron = 0;
        // Scans x 40 to 80 for oak doors and the mirrored -x for iron doors at y 64, matching the
        // two bands filled at the start.
        for (int x = 40; x <= 80; x++)
            for (int z = -80; z <= 80; z++) {
                if (game.blockAt(x, 64, z).contains("open=true")) oak++;
                if (game.blockAt(-x, 64, z).contains("open=true")) iron++;
            }
        assertTrue(oak > 0 && game.output.contains("sound minecraft:block.wooden_door.open (WEATHER)"), "oak doors forced open");
        assertEquals(0, iron, "iron doors stay shut");
    }

    @Test
    void hailHurtsPlayersInTheOpenDownToTheFloorAndNotUnderARoof() throws Exception {
        // A weak tornado is dropped and the player moved to x 100. The player is hit in the open
        // first, then under a stone roof at y 66 over x 99 to 101 and z -1 to 1. Finally the roof
        // is removed, the shocked effect is given for 2 seconds at amplifier 2, and a 6000-tick
        // sprint follows.
        FabricGame game = FabricGame.run(dir, List.of(), "/weatherupdate set speed 0", "/weatherupdate set size 0.15", "tick 1",
                "/weatherupdate tornado ef0", "/tp @s 100 64 0", "tick 250", "status @s",
                "/fill 99 66 -1 101 66 1 minecraft:stone", "tick 250", "status @s",
                "/fill 99 66 -1 101 66 1 minecraft:air", "/effect give @s weatherupdate:shocked 2 2", "tick 45",
                "/tick sprint 6000", "tick 1", "status @s");
        // The player's status lines carry the kind class_3222.
        List<double[]> player = statuses(game.output, "class_3222");
        assertTrue(player.get(0)[6] < 20, "hurt in the open");
        assertEquals(player.get(0)[6], player.get(1)[6], "not under a roof");
        // After the long sprint, health must sit at exactly 6. The loop below checks that no hail
        // hit in this run left health under 6.
        assertEquals(6.0, player.get(2)[6], "down to the floor");
        Matcher hail = Pattern.compile("hurt by DamageSource \\(weatherupdate.hail\\) for \\S+, health (\\S+)").matcher(game.output);
        int hits = 0;
        while (hail.find()) {
            hits++;
            assertTrue(Float.parseFloat(hail.group(1)) >= 6.0F, hail.group());
        }
        // More than three hits are required, so the floor check above cannot pass on an empty
        // loop.
        assertTrue(hits > 3);
    }

    @Test
    void itRainsUnderPrecipitatingStormsOnOpenWetGroundAndStormsKeepToTheirLand() throws Exception {
        // Results cross from the game thread to the assertions in these arrays. wet counts moist
        // open farmland, moist roofed farmland, roofed dirt and filled cauldrons. fire holds the
        // two fire spots' states. rain holds the isRainingAt answers by index, and checks holds
        // the oracle results.
        boolean[] rain = new boolean[7];
        List<Object> checks = new ArrayList<>();
        int[] wet = new int[4];
        String[] fire = new String[2];
        // The setup lays open farmland at -8 to 8 and farmland under a stone roof at y 66 over x
        // 20 to 28. It adds a field of cauldrons at x 32 to 47, a fire in the open at 10,10 and a
        // fire under the roof at 24,0. A 3000-tick sprint then lets the weather act.
        FabricGame.run(dir, List.of(), List.of("/weatherupdate set speed 0", "/fill -8 63 -8 8 63 8 minecraft:farmland",
                "/fill 20 63 -4 28 63 4 minecraft:farmland", "/fill 20 66 -4 28 66 4 minecraft:stone",
                "/fill 32 64 0 47 64 15 minecraft:cauldron", "/setblock 10 64 10 minecraft:fire", "/setblock 24 64 0 minecraft:fire",
                "/tick sprint 3000", "tick 1",
                at(() -> {
                    Object level = overworld();
                    fire[0] = invoke(level, "getBlockState", pos(10, 64, 10)).toString();
                    fire[1] = invoke(level, "getBlockState", pos(24, 64, 0)).toString();
                    for (int x = -8; x <= 47; x++)
                        for (int z = -8; z <= 15; z++) {
                            // Farmland lies at y 63 below x 32 and the cauldrons at y 64 from x 32
                            // on, so each column is read at its own height.
                            String block = invoke(level, "getBlockState", pos(x, x < 32 ? 63 : 64, z)).toString();
                            if (x <= 8 && block.contains("moisture=7")) wet[0]++;
                            if (x >= 20 && x <= 28 && block.contains("moisture=7")) wet[1]++;
                            // Under the roof, farmland can turn back to dirt; the assertion below
                            // expects some, along with no moisture-7 farmland there.
                            if (x >= 20 && x <= 28 && block.equals("Block{minecraft:dirt}")) wet[2]++;
                            if (block.equals("Block{minecraft:water_cauldron}")) wet[3]++;
                        }
                }),
                "/setblock 2 70 2 minecraft:stone",
                at(() -> {
                    // The stone set at 2,70,2 roofs the second spot, so rain[1] is read under
                    // cover right next to the open rain[0] spot.
                    rain[0] = rainingAt(0, 64, 0);
                    rain[1] = rainingAt(2, 64, 2);
                }),
                "/weatherupdate set speed 0", "/tp @s 1100 64 -2100", "tick 1", "/weatherupdate spawn", "tick 1",
                at(() -> {
                    // A storm is spawned with the player at 1100, -2100. rain[2] at that spot must
                    // be false ("in the desert"), and rain[3] 100 blocks away at z -2000 must be
                    // true ("on the plains beside it").
                    rain[2] = rainingAt(1100, 64, -2100);
                    rain[3] = rainingAt(1100, 64, -2000);
                }),
                "/weatherupdate clear", "tick 1", at(() -> rain[4] = rainingAt(1100, 64, -2000)),
                "/weatherupdate sandstorm", "tick 1", at(() -> rain[5] = rainingAt(1100, 64, -2000)),
                at(() -> {
                    Object level = overworld();
                    // The oracle comes from LevelBiomeOracle's first public constructor, given the
                    // level. Each row below holds a storm type, x, z and the answer allows should
                    // give there.
                    Object oracle = gameClass("dev.weatherupdate.server.LevelBiomeOracle").getConstructors()[0].newInstance(level);
                    Class<?> type = gameClass("dev.weatherupdate.weather.StormType");
                    for (Object[] c : new Object[][] {{"CYCLONE", -5000, 0, true}, {"CYCLONE", -3000, 0, false}, {"CYCLONE", 0, 0, false},
                            {"SANDSTORM", 2000, -3000, true}, {"SANDSTORM", 0, 0, false}, {"BLIZZARD", 0, -3000, true},
                            {"BLIZZARD", 2000, 0, false}, {"THUNDERSTORM", 2000, -3000, true}}) {
                        // The enum constant is picked by its printed name, because the type is
                        // only reachable by reflection here.
                        Object t = Arrays.stream(type.getEnumConstants()).filter(e -> e.toString().equals(c[0])).findFirst().orElseThrow();
                        checks.add(List.of(Arrays.asList(c), invoke(oracle, "allows", t, c[1], c[2])));
                    }
                    // isOcean at -3000,0 and at 0,0, and flatness at the origin, land in checks at
                    // index 8 and index 9, after the eight allows results.
                    checks.add(List.of("ocean", invoke(oracle, "isOcean", -3000, 0), invoke(oracle, "isOcean", 0, 0)));
                    checks.add(List.of("flat", invoke(oracle, "flatness", 0, 0)));
                })));
        assertTrue(wet[0] > 0 && wet[3] > 0, "rain wets farmland and fills cauldrons: " + Arrays.toString(wet));
        assertTrue(wet[1] == 0 && wet[2] > 0, "not under a roof: " + Arrays.toString(wet));
        assertEquals(List.of("Block{minecraft:air}", "Block{minecraft:fire}"), List.of(fire), "rain puts out the fire in the open");
        assertTrue(rain[0], "under the storm at spawn");
        assertFalse(rain[1], "under a roof");
        assertFalse(rain[2], "in the desert");
        assertTrue(rain[3], "on the plains beside it");
        assertFalse(rain[4], "away from storms");
        assertFalse(rain[5], "a sandstorm does not rain");
        // Each of the first eight entries pairs a row with the oracle's answer, and that answer
        // must equal the row's fourth item.
        for (Object check : checks.subList(0, 8)) {
            List<?> c = (List<?>) check, expected = (List<?>) c.get(0);
            assertEquals(expected.get(3), c.get(1), check.toString());
        }
        assertEquals(List.of("ocean", true, false), checks.get(8));
        assertEquals(List.of("flat", 1.0), checks.get(9));
    }

    @Test
    void indoorPlayersAreWalkedOutOfTheDoorAlongTheirShelterRoute() throws Exception {
        List<Object> routes = new ArrayList<>();
        // Each call builds a fresh TornadoShelter and asks routeFor with -50.0, 0.0 and 0L. It
        // records exposed, sheltered, the route's last x and the x of the heading along it. The
        // last two stay 0 unless the player is neither exposed nor sheltered.
        Step route = () -> {
            Object shelter = gameClass("dev.weatherupdate.server.TornadoShelter").getConstructor().newInstance();
            Object r = invoke(shelter, "routeFor", overworld(), player(), -50.0, 0.0, 0L);
            boolean out = !(boolean) invoke(r, "exposed") && !(boolean) invoke(r, "sheltered");
            // alongRoute is static, so it is called through invoke with the class as target.
            Object heading = out ? invoke(shelter.getClass(), "alongRoute", r, player()) : null;
            routes.add(List.of(invoke(r, "exposed"), invoke(r, "sheltered"),
                    out ? invoke(r, "x", (int) invoke(r, "length") - 1) : 0, heading == null ? 0.0 : heading.getClass().getField("x").get(heading)));
        };
        // A stone box spans -3 to 3 and is hollowed to -2 to 2, with a two-high door at x 3, z 0.
        // The route is asked from inside, again with the door sealed, and then from 10,10 outside.
        List<Object> steps = new ArrayList<>(List.of("/fill -3 64 -3 3 67 3 minecraft:stone", "/fill -2 64 -2 2 66 2 minecraft:air",
                "/fill 3 64 0 3 65 0 minecraft:air", "/tp @s 0 64 0", "tick 1", at(route),
                "/setblock 3 64 0 minecraft:stone", at(route), "/tp @s 10 64 10", "tick 1", at(route),
                // A tornado to the west: the player indoors is walked out of the east door, not pulled at the wall.
                "/setblock 3 64 0 minecraft:air", "/weatherupdate set speed 0", "/weatherupdate set size 0.15",
                "/weatherupdate set timescale 1", "/tp @s -40 64 0", "tick 1", "/weatherupdate tornado ef5", "/tp @s 0 64 0"));
        // Twelve status lines, 10 ticks apart, track the player after the tornado appears.
        for (int i = 0; i < 12; i++) steps.addAll(List.of("tick 10", "status @s"));
        FabricGame game = FabricGame.run(dir, List.of(), steps);
        // The last route step at x 4 lies one block past the wall at x 3, and a heading x of 1.0
        // points east.
        assertEquals(List.of(false, false, 4, 1.0), routes.get(0), "out of the east door, away from nothing but the walls");
        assertEquals(List.of(false, true, 0, 0.0), routes.get(1), "a sealed room");
        assertEquals(List.of(true, false, 0, 0.0), routes.get(2), "already outside");
        // Out of the door means past x 3.5 while staying within 2 blocks of the door's line at z
        // 0.
        assertTrue(statuses(game.output, "class_3222").stream().anyMatch(p -> p[0] > 3.5 && Math.abs(p[2]) < 2), "out of the door");
    }

    /** A typed line made when it is typed (after the steps before it ran). */
    static Object later(java.util.function.Supplier<String> line) {
        // The toString of this anonymous object calls the supplier each time it is asked. The text
        // can therefore use values that earlier at steps filled in.
        return new Object() {
            @Override
            public String toString() {
                return line.get();
            }
        };
    }

    /** The first storm of a type in the server's simulation. */
    static Object cell(String type) throws ReflectiveOperationException {
        // Goes from ServerWeather.get(overworld) to its sim and that sim's cells. It returns the
        // first cell whose type prints as the given name and throws when there is none.
        Object sim = invoke(invoke(gameClass("dev.weatherupdate.server.ServerWeather"), "get", overworld()), "sim");
        for (Object c : (List<?>) invoke(sim, "cells")) if (invoke(c, "type").toString().equals(type)) return c;
        throw new IllegalStateException("no " + type);
    }

    @Test
    void squallsAndCyclonesPushPlayersUnderTheSkyThroughTheirClient() throws Exception {
        double[] front = new double[4];
        // The gust front is placed 1.35 effective radii ahead of the squall's centre along its
        // unit velocity. For example, a centre at 0,0, velocity 3,4 and radius 10 put the front at
        // 8.1, 10.8 with direction 0.6, 0.8, kept in front[2] and front[3].
        Step gustFront = () -> {
            Object squall = cell("SQUALL_SEGMENT");
            double vx = (double) invoke(squall, "velocityX"), vz = (double) invoke(squall, "velocityZ"), v = Math.hypot(vx, vz);
            double r = (double) invoke(squall, "effectiveRadius");
            front[0] = (double) invoke(squall, "x") + vx / v * r * 1.35;
            front[1] = (double) invoke(squall, "z") + vz / v * r * 1.35;
            front[2] = vx / v;
            front[3] = vz / v;
        };
        // later builds the teleport only after gustFront has run, rounding to whole blocks. Status
        // pairs taken 40 ticks apart measure the push in the open and then under a 9 by 9 stone
        // roof at y 66, first for the squall and then for a cyclone.
        FabricGame game = FabricGame.run(dir, List.of(), List.of("tick 1", "/weatherupdate clear", "/weatherupdate squall", "/weatherupdate bring",
                "tick 1", at(gustFront), later(() -> String.format(java.util.Locale.ROOT, "/tp @s %.0f 64 %.0f", front[0], front[1])),
                "tick 1", "status @s", "tick 40", "status @s",
                "/fill ~-4 66 ~-4 ~4 66 ~4 minecraft:stone", "tick 10", "status @s", "tick 40", "status @s",
                "/weatherupdate clear", "/tp @s 0 64 0", "tick 1", "/weatherupdate cyclone", "/weatherupdate bring",
                "tick 1", "status @s", "tick 40", "status @s", "/fill ~-4 66 ~-4 ~4 66 ~4 minecraft:stone", "tick 10", "status @s", "tick 40", "status @s"));
        List<double[]> player = statuses(game.output, "class_3222");
        // The move between the first two statuses is projected onto the squall's direction; more
        // than 0.5 blocks counts as being pushed its way.
        double along = (player.get(1)[0] - player.get(0)[0]) * front[2] + (player.get(1)[2] - player.get(0)[2]) * front[3];
        assertTrue(along > 0.5, "the gust front pushes the player the squall's way: " + along);
        assertEquals(0.0, moved(player.get(2), player.get(3)), 1.0E-3, "not under a roof");
        assertTrue(moved(player.get(4), player.get(5)) > 0.2, "the cyclone's wind pushes the player");
        assertEquals(0.0, moved(player.get(6), player.get(7)), 1.0E-3, "not under a roof");
    }

    static double moved(double[] from, double[] to) {
        // Horizontal distance only, so any change in y does not count as movement.
        return Math.hypot(to[0] - from[0], to[2] - from[2]);
    }

    @Test
    void onNeoForgeTooATornadoScoursAndRoarsAndHailHurts() throws Exception {
        // The same scouring, roar and hail checks run on the NeoForge launcher, in one shorter run
        // with an EF4 tornado and the player at x 150.
        FabricGame game = FabricGame.run(standin.launch.NeoForge::main, dir, List.of(), "/weatherupdate set speed 0",
                "/weatherupdate set size 0.15", "/weatherupdate set timescale 1", "tick 1", "/weatherupdate tornado ef4",
                "/tp @s 150 64 0", "tick 250");
        // The blocks are read through game.blockAt after the run ends, on the same 361-spot grid
        // that dirt() uses.
        int dirt = 0;
        for (int x = -36; x <= 36; x += 4)
            for (int z = -36; z <= 36; z += 4) if (game.blockAt(x, 63, z).equals("Block{minecraft:dirt}")) dirt++;
        assertTrue(dirt > 20, "scoured: " + dirt);
        assertTrue(game.output.contains("sound minecraft:entity.lightning_bolt.thunder (WEATHER)"), "the roar");
        assertTrue(game.output.contains("hurt by DamageSource (weatherupdate.hail)"), "hail");
    }
}
