/*
 * Starts the Fabric launcher in this JVM with typed command lines and checks the mod through the
 * captured console: load order and applied mixins, weather sync to the client, the /weatherupdate
 * and /weather commands, permissions, and tuning kept between starts. Each run gets its own game
 * directory under the temporary folder. Results are read either from chat lines or, after the run,
 * by reflection into the game's static fields.
 */
package dev.weatherupdate.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric program started as its README says, driven by typed lines. */
class FabricProgramTest {
    @TempDir
    Path dir;

    /**
     * Passes when each expected text begins some chat line. Neither the order nor any extra lines
     * are checked.
     */
    private static void assertChat(FabricGame game, String... expected) {
        List<String> chat = game.chat();
        for (String line : expected) {
            assertTrue(chat.stream().anyMatch(l -> l.startsWith(line)), "no chat line " + line + " in " + chat);
        }
    }

    /**
     * Reads the client-side simulation from the Fabric client entrypoint's static client field
     * after the run.
     */
    private static Object clientSim(FabricGame game) throws ReflectiveOperationException {
        return FabricGame.call(game.field("dev.weatherupdate.fabric.WeatherUpdateFabricClient", "client"), "sim");
    }

    @Test
    void theModLoads() throws Exception {
        String out = FabricGame.run(dir, List.of()).output;
        int main = out.indexOf("Running main entrypoint dev.weatherupdate.fabric.WeatherUpdateFabricMod");
        int client = out.indexOf("Running client entrypoint dev.weatherupdate.fabric.WeatherUpdateFabricClient");
        // The main entrypoint must be run before the client one.
        assertTrue(main >= 0 && client > main, out);
        assertTrue(out.contains("lightning bottles and Shocked registered (Fabric)"), out);
        // Each listed mixin must be reported as applied from the mod's mixin config.
        for (String mixin : List.of("ChartCartographyMixin", "ChartSyncMixin", "LecternSignalMixin", "LightningBrewingMixin",
                "LightningRodBottleMixin", "RainingAtMixin", "WeatherAllayMixin", "CloudHeightMixin", "CloudLayerMixin",
                "CloudReachMixin", "CloudScrollMixin", "FogRendererMixin")) {
            assertTrue(out.contains("Applied mixin weatherupdate.mixins.json:" + mixin + " "), mixin);
        }
    }

    @Test
    void serverWeatherSyncsAndReplaysSkippedTime() throws Exception {
        // Both runs tick 121 times, but the second adds 6000 to the time after its first tick.
        FabricGame plain = FabricGame.run(dir.resolve("a"), List.of(), "tick 121");
        FabricGame skipped = FabricGame.run(dir.resolve("b"), List.of(), "tick 1", "/time add 6000", "tick 120");
        // The join and the syncs at ticks 60 and 120 each replace the client's cells.
        assertEquals(3L, FabricGame.call(clientSim(plain), "generation"));
        // The difference in client simulation ticks between the runs equals the 6000 added ticks,
        // so the jump is replayed rather than dropped.
        long replayed = (long) FabricGame.call(clientSim(skipped), "tick") - (long) FabricGame.call(clientSim(plain), "tick");
        assertEquals(6000L, replayed);
        assertTrue(plain.output.contains("Weather ready for minecraft:overworld"));
        // Weather is made ready for the overworld and not for the nether, and the per-level server
        // map is empty once the run has ended.
        assertFalse(plain.output.contains("Weather ready for minecraft:the_nether"));
        assertTrue(((Map<?, ?>) plain.field("dev.weatherupdate.server.ServerWeather", "BY_LEVEL")).isEmpty());
    }

    @Test
    void weatherupdateRequestsAreAppliedOnTheServer() throws Exception {
        // Covers each storm keyword, a valid and an invalid tornado scale, bring and clear, and
        // ends with a bare /weatherupdate after a tick.
        FabricGame game = FabricGame.run(dir, List.of(), "/weatherupdate spawn", "/weatherupdate spawn blizzard",
                "/weatherupdate spawn foo", "/weatherupdate sandstorm", "/weatherupdate hurricane", "/weatherupdate cyclone",
                "/weatherupdate squall", "/weatherupdate tornado", "/weatherupdate tornado ef5", "/weatherupdate tornado ef9",
                "/weatherupdate blizzard", "/weatherupdate bring", "/weatherupdate clear", "tick 1", "/weatherupdate");
        // The final status line must report 0 storms and the vanilla backend.
        assertChat(game, "Spawned THUNDERSTORM", "Spawned BLIZZARD", "Unknown storm type 'foo'.", "Spawned SANDSTORM",
                "Spawned CYCLONE", "Spawned SQUALL_SEGMENT", "Dropped an EF3 tornado", "Dropped an EF5 tornado",
                "Unknown tornado scale 'ef9'.", "Brought ", "Cleared ", "0 storms | backend vanilla");
    }

    @Test
    void weatherupdateSettings() throws Exception {
        // An unknown key and a non-number are refused in chat, reset restores the defaults, and a
        // bare set lists the current values.
        FabricGame game = FabricGame.run(dir, List.of(), "tick 1", "/weatherupdate storms", "/weatherupdate set size 2",
                "/weatherupdate set foo 1", "/weatherupdate set size abc", "/weatherupdate shaderoverride",
                "/weatherupdate reset", "/weatherupdate set");
        assertChat(game, "8 nearest storms", "Set size to 2.0.", "Unknown setting 'foo'.", "Invalid double 'abc'",
                "No shaderpack is selected", "Weather tuning reset to defaults.", "coverage 0.11 | cloudcover 0.28");
    }

    @Test
    void weatherCommands() throws Exception {
        // Walks the player-facing /weather command through help, forecast, nearby, clear and rain
        // variants, the storms setting, and default.
        FabricGame game = FabricGame.run(dir, List.of(), "tick 1", "/weather", "/weather help", "/weather forecast", "/weather nearby",
                "/weather clear", "/weather clear 100", "/weather rain", "/weather thunder 50", "/weather set",
                "/weather set storms", "/weather set storms rare", "/weather set storms default", "/weather set storms 0.5",
                "/weather default");
        assertChat(game, "It is pouring here", "The Weather Update - /weather", "Outlook for the next 7 days:",
                "  Day 0 (today)", "Weather near you:", "Cleared ", "A storm here moves", "Spawned SHOWER", "Spawned THUNDERSTORM",
                "Weather settings - /weather set", "storms - How much", "storms is now rare.", "storms is back to normal.",
                "'0.5' is not one of the storms settings.", "Weather tuning reset to defaults.");
    }

    @Test
    void aNonOperatorIsRefusedAndNothingWorksBeforeAWorld() throws Exception {
        // --nonop starts the player without operator rights, so the spawn request is refused with
        // a permission message.
        FabricGame game = FabricGame.run(dir.resolve("nonop"), List.of("--nonop"), "/weatherupdate spawn", "tick 1", "/weatherupdate");
        assertChat(game, "You do not have permission to change the weather.", "11 storms | backend vanilla");
        // --no-world starts no world, so /weather forecast only reports that the mod is not active
        // yet.
        FabricGame title = FabricGame.run(dir.resolve("title"), List.of("--no-world"), "/weather forecast");
        assertChat(title, "The Weather Update is not active yet");
    }

    @Test
    void tuningPersistsAcrossStarts() throws Exception {
        // The first start sets size, which is written to config/weatherupdate.properties under the
        // game directory.
        FabricGame.run(dir, List.of(), "/weatherupdate set size 2.5", "tick 1");
        assertTrue(Files.readString(dir.resolve("config/weatherupdate.properties")).contains("size=2.5"));
        FabricGame next = FabricGame.run(dir, List.of(), "/weatherupdate");
        // A second start in the same directory shows size 2.50 in its status line, read back from
        // that file.
        assertChat(next, "coverage 0.11 | cloudcover 0.28 | clouddespeckle 1.00 | overhang 1.12 | core 0.55 | curve 0.45 | size 2.50");
        // Splitting on the log text and subtracting one counts its occurrences. There must be two,
        // one load by the client and one by the server.
        assertEquals(2, next.output.split("Loaded 18 tuning values from").length - 1, "client and server both load it");
    }
}
