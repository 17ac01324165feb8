package dev.weatherupdate.almanac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The almanac table, charts, almanacs, station allays and lecterns, played through the Fabric program. */
class AlmanacProgramTest {
    @TempDir
    Path dir;

    /** The index of the first line containing {@code text} at or after {@code from}; fails if there is none. */
    static int line(List<String> lines, int from, String text) {
        for (int i = from; i < lines.size(); i++) if (lines.get(i).contains(text)) return i;
        throw new AssertionError("no line '" + text + "' after line " + from + " in\n" + String.join("\n", lines));
    }

    @Test
    void tableChartsAndZoom() throws Exception {
        FabricGame game = FabricGame.run(dir, List.of(), "tick 1", "/weatherupdate clear",
                "/tp @s 0.5 64 0.5 90 0", "/give @s weatherupdate:almanac_table", "use 0 63 3",
                "/setblock 2 64 0 weatherupdate:almanac_table[facing=north]", "/setblock 3 64 0 minecraft:comparator[facing=west]",
                "/item replace entity @s weapon.mainhand with minecraft:map", "use 2 64 0", "tick 10",
                "/weatherupdate tornado ef4", "tick 20",
                "/item replace entity @s weapon.mainhand with minecraft:air", "use 2 64 0", "tick 10",
                "/setblock 4 64 4 minecraft:cartography_table", "use 4 64 4", "put 0",
                "/item replace entity @s weapon.mainhand with minecraft:paper 5", "put 1",
                "take 2", "put 0", "take 2", "put 0", "take 2", "put 0", "take 2", "put 0", "take 2", "take 0",
                "use 2 64 0", "/setblock 2 64 0 minecraft:air");
        List<String> out = game.output.lines().toList();
        // Placed by hand it faces the player (who looks west); by command as it is told.
        assertEquals("Block{weatherupdate:almanac_table}[facing=east]", game.blockAt(0, 64, 3));
        int placed = line(out, 0, "Used 1 map on BlockPos{x=2, y=64, z=0}: CONSUME; now holding 0 air");
        int painted = line(out, placed, "Map #0 update on the client: 128 x 128 colours");
        int storm = line(out, painted, "Comparator at BlockPos{x=3, y=64, z=0} reads ");
        assertTrue(Integer.parseInt(out.get(storm).replaceAll(".* reads ", "")) > 0, out.get(storm));
        int taken = line(out, storm, "Comparator at BlockPos{x=3, y=64, z=0} reads 0");
        line(out, taken, "Used 0 air on BlockPos{x=2, y=64, z=0}: CONSUME; now holding 1 filled_map");
        // Repainted every 10 ticks while on the table, and as it is carried.
        assertTrue(out.stream().filter(l -> l.contains("Map #0 update on the client")).count() >= 2);
        Map<?, ?> painted2 = (Map<?, ?>) game.field("dev.weatherupdate.almanac.AlmanacCharts", "LAST_PAINT");
        assertEquals(1, painted2.size(), "the carried chart was painted");
        // Paper zooms out one step at a time, past vanilla's four up to six.
        int zoom = line(out, taken, "Map #0 at scale 2 zoomed out: map #1 at scale 3");
        zoom = line(out, zoom, "Map #1 at scale 3 zoomed out: map #2 at scale 4");
        zoom = line(out, zoom, "Map #2 at scale 4 zoomed out: map #3 at scale 5");
        zoom = line(out, zoom, "Map #3 at scale 5 zoomed out: map #4 at scale 6");
        zoom = line(out, zoom, "Slot 2 is empty");
        line(out, zoom, "Dropped 1 filled_map at BlockPos{x=2, y=64, z=0}");
    }

    /** Jumps the overworld's game time a week ahead (no command does that). */
    private static final Runnable A_WEEK_LATER = () -> {
        try {
            Object level = FabricGame.overworld(Thread.currentThread().getContextClassLoader());
            long now = (long) FabricGame.call(level, "getGameTime");
            level.getClass().getMethod("setGameTime", long.class).invoke(level, now + WeatherAllay.REFRESH_DAYS * 24000L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    };

    @Test
    void almanacsStationAllaysAndLecterns() throws Exception {
        FabricGame game = FabricGame.run(standin.launch.Fabric::main, dir, List.of(), List.of("tick 1", "/weatherupdate clear",
                "/setblock 2 64 0 weatherupdate:almanac_table",
                // A bound almanac on a lectern gives the severity (0 in a clear sky); an unbound book the page signal.
                "/item replace entity @s weapon.mainhand with minecraft:writable_book", "use 2 64 0",
                "/setblock 5 64 0 minecraft:lectern", "/setblock 6 64 0 minecraft:comparator[facing=west]",
                "/setblock 7 64 0 weatherupdate:iron_bell", "use 5 64 0",
                "/setblock 5 64 3 minecraft:lectern", "/setblock 6 64 3 minecraft:comparator[facing=west]",
                "/give @s minecraft:written_book", "use 5 64 3",
                "/weatherupdate tornado ef4", "tick 40",
                // An allay offered a bound almanac keeps a station copy and climbs above the table.
                "/summon minecraft:allay 1.5 65 3.5", "/item replace entity @s weapon.mainhand with minecraft:writable_book",
                "use 2 64 0", "interact allay", "tick 120", "interact allay",
                // A week later it comes down and writes again, into its copy and the player's.
                A_WEEK_LATER, "tick 40",
                // An empty hand takes the station copy back; while the player keeps a copy, the allay's goes.
                "/item replace entity @s hotbar.1 from entity @s weapon.mainhand",
                "/item replace entity @s weapon.mainhand with minecraft:air", "interact allay", "use",
                // Given again, and the table goes: every bound copy is released.
                "/item replace entity @s weapon.mainhand from entity @s hotbar.1", "interact allay",
                "/setblock 2 64 0 minecraft:air", "tick 1", "use"));
        List<String> out = game.output.lines().toList();
        int bound = line(out, 0, "Used 1 writable_book on BlockPos{x=2, y=64, z=0}: CONSUME; now holding 1 written_book");
        int lectern = line(out, bound, "Comparator at BlockPos{x=6, y=64, z=0} reads 0");
        line(out, lectern, "Comparator at BlockPos{x=6, y=64, z=3} reads 15");
        // Remembered as a station, the lectern's output follows the tornado's arrival, and powers the bell.
        line(out, lectern, "Comparator at BlockPos{x=6, y=64, z=0} reads 15");
        assertEquals("Block{weatherupdate:iron_bell}[facing=north,powered=true]", game.blockAt(7, 64, 0));
        // Powered for the rest of the run (over 200 ticks), the bell rings on the client every 30 ticks.
        long rings = out.stream().filter(l -> l.contains("sound minecraft:block.bell.use (BLOCKS) at 7.5, 64.5, 0.5 volume 2.2 pitch 0.52")).count();
        assertTrue(rings >= 5, rings + " rings");
        int given = line(out, lectern, "sound minecraft:entity.allay.item_given (NEUTRAL) at 1.5, 65.5, 3.5 volume 0.8 pitch 1.1");
        int held = line(out, given, "Interacted with Allay[minecraft:allay 1.50, 65.00, 3.50]: SUCCESS");
        Matcher hover = Pattern.compile("Interacted with Allay\\[minecraft:allay (\\S+), (\\S+), (\\S+)\\]: PASS").matcher(out.get(line(out, held, ": PASS")));
        assertTrue(hover.find());
        assertEquals(2.5, Double.parseDouble(hover.group(1)), 0.5);
        assertTrue(Double.parseDouble(hover.group(2)) > 68, "climbing toward station height: " + hover.group(2));
        assertEquals(0.5, Double.parseDouble(hover.group(3)), 0.5);
        int rewritten = line(out, held + 1, "sound minecraft:entity.allay.item_given (NEUTRAL)");
        assertTrue(out.get(rewritten).contains("volume 0.8 pitch 1.1"));
        int back = line(out, rewritten, "sound minecraft:entity.allay.item_taken");
        back = line(out, back, "Used 0 air: PASS");
        line(out, back, "Used 1 writable_book: PASS");
    }
}
