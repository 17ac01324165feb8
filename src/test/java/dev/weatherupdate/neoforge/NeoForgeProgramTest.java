/*
 * Runs the NeoForge launcher in a temporary folder, feeds it typed lines, and checks the printed
 * output, the chat and a few fields read by reflection once the run ends. The run helper fixes the
 * launcher's main method, so each test only supplies options and lines. assertChat matches chat
 * lines by prefix. syncs follows the client mod's simulation to its generation counter to count
 * the snapshots the client took in. Runs inside one test share the folder: the size set in the
 * first run of the command test shows up in the second run's status line.
 */
package dev.weatherupdate.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge program started as its README says, driven by typed lines: the jobs only NeoForge has, and the commands once. */
class NeoForgeProgramTest {
    /**
     * JUnit gives each test a fresh folder. Runs inside one test share whatever the game keeps
     * there.
     */
    @TempDir
    Path dir;

    private static FabricGame run(Path dir, List<String> options, String... lines) throws Exception {
        // Every run in this class starts at the NeoForge entry point; FabricGame.run does the
        // launching, the typing and the capture of output and chat.
        return FabricGame.run(standin.launch.NeoForge::main, dir, options, lines);
    }

    /**
     * Each expected string only has to begin some chat line, so the text after it is not pinned
     * down. Neither the order nor the number of chat lines is checked.
     */
    private static void assertChat(FabricGame game, String... expected) {
        List<String> chat = game.chat();
        for (String line : expected) {
            assertTrue(chat.stream().anyMatch(l -> l.startsWith(line)), "no chat line " + line + " in " + chat);
        }
    }

    private static long syncs(FabricGame game) throws ReflectiveOperationException {
        // The chain is the static client field of the client mod, then its sim, then generation.
        // The dimension test expects 3 here for the join, the return and the respawn.
        Object client = game.field("dev.weatherupdate.neoforge.WeatherUpdateNeoForgeClient", "client");
        return (long) FabricGame.call(FabricGame.call(client, "sim"), "generation");
    }

    @Test
    void theModLoadsAndItsCommandsAnswer() throws Exception {
        // One run does the first tick and then every command, so the loading lines and each
        // command's answer come from the same output.
        FabricGame game = run(dir, List.of(), "tick 1", "/weatherupdate spawn blizzard", "/weatherupdate tornado ef5", "/weather",
                "/weather forecast", "/weatherupdate set size 2", "/weatherupdate");
        String out = game.output;
        // The newline after the main class name keeps this check from matching the client class's
        // line, which starts with the same text.
        assertTrue(out.contains("Constructing mod weatherupdate: dev.weatherupdate.neoforge.WeatherUpdateNeoForge\n"), out);
        assertTrue(out.contains("Constructing mod weatherupdate: dev.weatherupdate.neoforge.WeatherUpdateNeoForgeClient"), out);
        assertTrue(out.contains("Registering dev.weatherupdate.neoforge.WeatherUpdateNeoForgeNetwork on the mod bus"), out);
        assertTrue(out.contains("Almanac table registered"), out);
        assertTrue(out.contains("Creative tab minecraft:ingredients: [weatherupdate:lightning_in_a_bottle, "), out);
        assertTrue(out.contains("Reloading resources: [weatherupdate:resourcepacks/vanilla_cloud_fix, vanilla]"), out);
        // The space after each mixin name keeps a name from matching a longer name that begins
        // with it.
        for (String mixin : List.of("ChartCartographyMixin", "RainingAtMixin", "CloudLayerMixin", "FogRendererMixin")) {
            assertTrue(out.contains("Applied mixin weatherupdate.mixins.json:" + mixin + " "), mixin);
        }
        assertChat(game, "Spawned BLIZZARD", "Dropped an EF5 tornado", "It is pouring here", "Outlook for the next 7 days:",
                "Set size to 2.0.", "13 storms | backend vanilla");

        // With --nonop, spawning is refused but the plain status command still answers. Its size
        // 2.00 is the value set by the first run in the same folder.
        FabricGame next = run(dir, List.of("--nonop"), "/weatherupdate spawn", "/weatherupdate");
        assertChat(next, "You do not have permission to change the weather.", "coverage 0.11 | cloudcover 0.28 | clouddespeckle 1.00 | overhang 1.12 | core 0.55 | curve 0.45 | size 2.00");
        // A separate subfolder with --no-world never enters a world, so /weather only reports that
        // the mod is not active yet.
        assertChat(run(dir.resolve("title"), List.of("--no-world"), "/weather"), "The Weather Update is not active yet");
    }

    @Test
    void aChangeOfDimensionOrARespawnSendsAFreshSnapshotAndUnloadingForgets() throws Exception {
        FabricGame game = run(dir, List.of(), "/execute in minecraft:the_nether run tp @s 0 40 0",
                "/execute in minecraft:overworld run tp @s 0 64 0", "/kill @s", "respawn", "tick 1");
        // The join, the return to the overworld and the respawn each send one; the nether has no weather.
        assertEquals(3L, syncs(game));
        assertFalse(game.output.contains("Weather ready for minecraft:the_nether"));
        assertTrue(game.output.contains("changed dimension from minecraft:the_nether to minecraft:overworld"));
        // The server's levels were unloaded when it stopped.
        assertTrue(((Map<?, ?>) game.field("dev.weatherupdate.server.ServerWeather", "BY_LEVEL")).isEmpty());
        assertEquals(2L, syncs(run(dir, List.of(), "tick 60")), "the join, and the level tick's sync every 60 ticks");
    }

    @Test
    void theDebugScreenShowsTheWeather() throws Exception {
        // The lines show the debug screen, turn clouds off and show it again. Only lines with the
        // 21-character WeatherUpdate prefix are kept, and substring(21) removes exactly that
        // prefix.
        List<String> f3 = run(dir, List.of(), "tick 1", "debug", "clouds off", "debug").output.lines()
                .filter(l -> l.startsWith("[F3] [WeatherUpdate] ")).map(l -> l.substring(21)).toList();
        assertEquals(7, f3.size(), f3.toString());
        assertTrue(f3.get(0).startsWith("backend vanilla, 11 storms, wind "), f3.get(0));
        assertTrue(f3.get(1).startsWith("here: THUNDERSTORM intensity "), f3.get(1));
        assertTrue(f3.get(2).startsWith("nearest THUNDERSTORM "), f3.get(2));
        assertEquals("NO CLOUDS: Clouds are OFF in Video Settings", f3.get(3));
    }
}
