/*
 * Plays scripted sessions through the launchers and checks the mod's content by searching the
 * captured console output in order. Each check finds a line at or after the index of the previous
 * one, so the assertions also pin the order of events. count then tallies matching lines between
 * two such indices. The first test covers creative tabs, lightning-charged bottles, brewing them,
 * splash and lingering throws, the Shocked effect and the iron bell under Fabric. The second runs
 * a shorter script under the NeoForge launcher.
 */
package dev.weatherupdate.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Registration, creative tabs, the iron bell and the lightning bottles, played through the Fabric program. */
class ContentProgramTest {
    @TempDir
    Path dir;

    /**
     * Returns the index of the first line at or after from that contains text, and fails with the
     * whole output when there is none. Passing the result on as the next from is what enforces
     * order.
     */
    private static int line(List<String> lines, int from, String text) {
        for (int i = from; i < lines.size(); i++) if (lines.get(i).contains(text)) return i;
        throw new AssertionError("no line '" + text + "' after line " + from + " in\n" + String.join("\n", lines));
    }

    /**
     * Counts the lines containing text in the half-open range [from, to).
     */
    private static long count(List<String> lines, int from, int to, String text) {
        return lines.subList(from, to).stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void lightningBottlesShockedAndTheBell() throws Exception {
        // Fills the stand's three bottle slots and strikes the rod above it. It then adds
        // gunpowder and blaze powder and waits 401 ticks before taking each result into the hand
        // and throwing it.
        FabricGame game = FabricGame.run(dir, List.of(), "tick 1", "/weatherupdate clear",
                // A bolt on the rod above a brewing stand charges its glass bottles.
                "/setblock 10 64 10 minecraft:brewing_stand", "/setblock 10 65 10 minecraft:lightning_rod",
                "/item replace block 10 64 10 container.0 with minecraft:glass_bottle",
                "/item replace block 10 64 10 container.1 with minecraft:glass_bottle",
                "/item replace block 10 64 10 container.2 with minecraft:glass_bottle",
                "/summon minecraft:lightning_bolt 10.5 66 10.5", "tick 1",
                "/item replace block 10 64 10 container.3 with minecraft:gunpowder",
                "/item replace block 10 64 10 container.4 with minecraft:blaze_powder", "tick 401",
                // Thrown splash bottles strike or fizzle where they land.
                "/item replace entity @s weapon.mainhand from block 10 64 10 container.0", "use", "tick 20",
                "/item replace entity @s weapon.mainhand from block 10 64 10 container.1", "use", "tick 20",
                "/item replace entity @s weapon.mainhand from block 10 64 10 container.2", "use", "tick 20", "/kill @e[type=minecraft:lightning_bolt]",
                // A lingering one thrown at the feet leaves a cloud that shocks.
                "/tp @s 0.5 64 0.5 0 90", "/item replace entity @s weapon.mainhand with weatherupdate:lingering_lightning_in_a_bottle",
                "use", "tick 40", "/effect clear @s", "/tp @s 30.5 64 30.5",
                "/effect give @s weatherupdate:shocked 2 1", "tick 60",
                // The bell, struck by hand.
                "/setblock 7 64 0 weatherupdate:iron_bell", "/item replace entity @s weapon.mainhand with minecraft:air", "use 7 64 0");
        List<String> out = game.output.lines().toList();
        assertTrue(game.output.contains("Creative tab minecraft:functional_blocks: [weatherupdate:almanac_table]"));
        assertTrue(game.output.contains("Creative tab minecraft:redstone_blocks: [weatherupdate:iron_bell]"));
        assertTrue(game.output.contains("Creative tab minecraft:ingredients: [weatherupdate:lightning_in_a_bottle, "
                + "weatherupdate:splash_lightning_in_a_bottle, weatherupdate:lingering_lightning_in_a_bottle]"));
        // The charge shows as the impact sound at the stand's block centre, 10.5, 64.5, 10.5.
        // Every later search starts from here.
        int charged = line(out, 0, "sound minecraft:entity.lightning_bolt.impact (BLOCKS) at 10.5, 64.5, 10.5 volume 1.0 pitch 1.8");
        // The level event at the stand must follow the charge, and the first splash bottle is
        // moved into the hand only after that.
        int brewed = line(out, charged, "level event 1035 at BlockPos{x=10, y=64, z=10}");
        brewed = line(out, brewed, "Replaced a slot on Player with [Splash Lightning In A Bottle]");
        int thrown = line(out, brewed, "Used 1 splash_lightning_in_a_bottle: CONSUME");
        int landed = line(out, thrown, "Command: /kill");
        // The /kill after the third throw closes the window, and exactly three splash bottles were
        // used inside it.
        assertEquals(3, count(out, thrown, landed, "Used 1 splash_lightning_in_a_bottle: CONSUME"));
        // Each landing either strikes or fizzles with the fire-extinguish sound, so the two counts
        // together must equal the three throws.
        assertEquals(3, count(out, thrown, landed, "Lightning strikes") + count(out, thrown, landed, "sound minecraft:block.fire.extinguish"));
        int cloud = line(out, landed, "Used 1 lingering_lightning_in_a_bottle: CONSUME");
        int cleared = line(out, cloud, "Command: /effect clear");
        // The lingering cloud must give a lightning impact sound before the effect is cleared.
        assertTrue(line(out, cloud, "sound minecraft:entity.lightning_bolt.impact (NEUTRAL)") < cleared);
        // At least two guardian-attack sounds, the zaps on the player, fall within the 40 ticks
        // spent in the cloud.
        assertTrue(count(out, cloud, cleared, "sound minecraft:entity.guardian.attack (PLAYERS)") >= 2);
        // Amplifier 1 zaps every 5 ticks: 8 times in its 40.
        int bell = line(out, cleared, "Command: /setblock 7 64 0");
        // The window runs from the effect clear to the bell's setblock, so only the zaps of the
        // Shocked effect given by command are counted, not the cloud's.
        assertEquals(8, count(out, cleared, bell, "sound minecraft:entity.guardian.attack (PLAYERS)"));
        // The hand-struck bell must sound at its block centre after the zaps.
        line(out, bell, "sound minecraft:block.bell.use (BLOCKS) at 7.5, 64.5, 0.5 volume 2.0 pitch 0.62");
        // The zaps hurt: lightning damage, with the usual cool-down between hits.
        float health = (float) FabricGame.call(FabricGame.get(game.field("standin.game.Game", "current"), "serverPlayer"), "getHealth");
        assertTrue(health > 0 && health < 20, "health " + health);
    }

    /** NeoForge registers the content through its deferred registers: the same blocks, items, entity and effect work. */
    @Test
    void neoForgeRegistersTheContent() throws Exception {
        // Runs the same kind of script under the NeoForge launcher: a map used on the almanac
        // table, one thrown splash bottle, a Shocked effect and the bell.
        List<String> out = FabricGame.run(standin.launch.NeoForge::main, dir, List.of(), "tick 1",
                "/setblock 2 64 0 weatherupdate:almanac_table", "/setblock 3 64 0 weatherupdate:iron_bell",
                "/item replace entity @s weapon.mainhand with minecraft:map", "use 2 64 0", "tick 10",
                "/item replace entity @s weapon.mainhand with weatherupdate:splash_lightning_in_a_bottle", "use", "tick 20",
                "/effect give @s weatherupdate:shocked 1", "tick 20", "/item replace entity @s weapon.mainhand with minecraft:air",
                "use 3 64 0").output.lines().toList();
        // Using the map on the almanac table must produce a map update on the client before the
        // throw.
        int table = line(out, 0, "Map #0 update on the client");
        int thrown = line(out, table, "Used 1 splash_lightning_in_a_bottle: CONSUME");
        int shocked = line(out, thrown, "Applied effect Shocked to Player");
        // Only one splash bottle is thrown here, so exactly one strike or fizzle happens before
        // the effect is applied.
        assertEquals(1, count(out, thrown, shocked, "Lightning strikes") + count(out, thrown, shocked, "sound minecraft:block.fire.extinguish"));
        line(out, shocked, "sound minecraft:entity.guardian.attack (PLAYERS)");
        line(out, shocked, "sound minecraft:block.bell.use (BLOCKS) at 3.5, 64.5, 0.5 volume 2.0 pitch 0.62");
    }
}
