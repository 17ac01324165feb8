package dev.weatherupdate.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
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
    @TempDir
    Path dir;

    /** A step run on the game's thread between typed lines. */
    interface Step {
        void run() throws Exception;
    }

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
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        Method method = Arrays.stream(type.getMethods()).filter(m -> m.getName().equals(name) && m.getParameterCount() == args.length)
                .findFirst().orElseThrow(() -> new NoSuchMethodException(name));
        return method.invoke(target instanceof Class<?> ? null : target, args);
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException {
        return Thread.currentThread().getContextClassLoader().loadClass(name);
    }

    static Object pos(int x, int y, int z) throws ReflectiveOperationException {
        return gameClass("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
    }

    static Object overworld() throws ReflectiveOperationException {
        return FabricGame.overworld(Thread.currentThread().getContextClassLoader());
    }

    /** How many of the grass tops (y 63) on a grid around spawn are dirt. */
    static int dirt() throws ReflectiveOperationException {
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
        List<Object> steps = new ArrayList<>(List.of("/weatherupdate set speed 0", "/weatherupdate set size 0.15",
                "/weatherupdate set timescale 1", "/gamemode creative",
                "/fill 40 64 -80 80 64 80 minecraft:oak_door", "/fill -80 64 -80 -40 64 80 minecraft:iron_door"));
        for (int x = -20; x <= 20; x += 10)
            for (int z = -20; z <= 20; z += 10) if (x != 0 || z != 0) steps.add("/summon minecraft:cow " + x + " 64 " + z);
        steps.addAll(List.of("tick 1", "/weatherupdate tornado ef5"));
        for (int i = 0; i < 15; i++) steps.addAll(List.of("tick 20", "status cow"));
        int[] dirt = new int[3];
        steps.add(at(() -> dirt[0] = dirt()));
        // Scours from tick 50 on come due 3000 ticks later; the last ones before tick 300 + 3000.
        steps.addAll(List.of("/weatherupdate clear", "/tick sprint 2700", "tick 1"));
        steps.add(at(() -> dirt[1] = dirt()));
        steps.addAll(List.of("/tick sprint 400", "tick 1"));
        steps.add(at(() -> dirt[2] = dirt()));
        FabricGame game = FabricGame.run(dir, List.of(), steps);

        assertTrue(game.output.contains("sound minecraft:entity.lightning_bolt.thunder (WEATHER)"), "the roar");
        assertTrue(dirt[0] > 20, "scoured: " + dirt[0]);
        assertEquals(dirt[0], dirt[1], "nothing grows back before its time");
        assertEquals(0, dirt[2], "all grown back");

        List<double[]> cows = statuses(game.output, "Cow");
        assertTrue(cows.stream().anyMatch(c -> Math.abs(c[0]) > 40 || Math.abs(c[2]) > 40), "dragged");
        assertTrue(cows.stream().anyMatch(c -> c[1] > 200), "flung");
        assertTrue(game.output.contains("hurt by DamageSource (weatherupdate.debris)"), "debris");

        int oak = 0, iron = 0;
        for (int x = 40; x <= 80; x++)
            for (int z = -80; z <= 80; z++) {
                if (game.blockAt(x, 64, z).contains("open=true")) oak++;
                if (game.blockAt(-x, 64, z).contains("open=true")) iron++;
            }
        assertTrue(oak > 0 && game.output.contains("sound minecraft:block.wooden_door.open (WEATHER)"), "oak doors forced open");
        assertEquals(0, iron, "iron doors stay shut");
    }
}
