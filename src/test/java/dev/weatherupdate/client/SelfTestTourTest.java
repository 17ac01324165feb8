/*
 * Starts the Fabric game with the weatherupdate.selftest property naming a scripted tour. The
 * tests check from the transcript and screenshots that the tour runs its steps at fixed ticks,
 * saves marked frames and quits the game by itself. tour() sets the property only around the run.
 * after() cuts the transcript at a marker, so chained after() calls check that steps appear in
 * order. A line typed after the tour should have ended never appearing in the output proves the
 * game stopped itself.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Self-test tours started with -Dweatherupdate.selftest=NAME through the Fabric launcher. */
class SelfTestTourTest {
    @TempDir
    Path dir;

    private static FabricGame tour(Path dir, String name, String... lines) throws Exception {
        // Cleared in finally so one tour's name never leaks into the next test's run.
        System.setProperty("weatherupdate.selftest", name);
        try {
            return FabricGame.run(dir, List.of(), lines);
        } finally {
            System.clearProperty("weatherupdate.selftest");
        }
    }

    /** The lines of the transcript from the one that contains {@code from} on. */
    private static String after(String output, String from) {
        // The returned text begins at the match itself, not after it, so a following search may
        // match on the same line.
        int at = output.indexOf(from);
        assertTrue(at >= 0, "no " + from + " in\n" + output);
        return output.substring(at);
    }

    @Test
    void theCommandsTourRunsItsStepsAtTheirTicksAndQuits() throws Exception {
        // The clock checks depend on /tick: rate 60 and 10 ticks are expected to report game time
        // 30, and rate 20, a sprint of 100 and one tick are expected to report 130.
        FabricGame game = tour(dir, "commands",
                "/gamerule sendCommandFeedback false", "/time set 1000", "/gamerule sendCommandFeedback true",
                "/tick rate 60", "tick 10", "/time query gametime",
                "/tick rate 20", "/tick sprint 100", "tick 1", "/time query gametime",
                "tick 1000", "/time query daytime");
        List<String> chat = game.chat();
        // Feedback is off for the player between the two rules; the server's clock follows /tick.
        assertFalse(chat.contains("Set the time to 1000"), chat.toString());
        assertTrue(chat.contains("Gamerule sendCommandFeedback is now set to: true"), chat.toString());
        assertEquals(List.of("The time is 30", "The time is 130"), chat.stream().filter(l -> l.startsWith("The time is")).toList());

        // The tour's first step is expected at t=120, and every step after it is searched from
        // there.
        String tour = after(game.output, "[selftest] t=120 setup");
        // Each step is searched from the previous match on, so this list also fixes their order.
        // The trailing newline on the bare /weather step keeps it from matching the longer
        // /weather commands.
        for (String step : List.of("Set the time to 6000", "Gamerule doDaylightCycle is now set to: false",
                "Teleported Player to 3000.000000, 100.000000, 3000.000000", "[selftest] t=145 run /weather\n",
                "[selftest] t=270 run /weather set storms frequent", "[CHAT] storms is now frequent.",
                "[selftest] t=420 run /weather forecast", "[CHAT] Outlook for the next 7 days:",
                "[CHAT] Weather tuning reset to defaults.", "[selftest] t=480 done",
                "[selftest] script 'commands' complete; tuning reset; quitting", "Stopping!")) {
            tour = after(tour, step);
        }
        // The game stopped by itself: the line typed after the ticks was never read.
        assertFalse(game.output.contains("Command: /time query daytime"), game.output);
    }

    @Test
    void aTourSavesItsMarkedStepsAsScreenshotsOfTheFrame() throws Exception {
        // 1000 ticks leave the tour time to finish. The layers tour saves its marked steps as
        // selftest-layers-NN-name.png in the game's screenshots folder.
        FabricGame game = tour(dir, "layers", "tick 1000");
        after(game.output, "[selftest] script 'layers' complete");
        Set<Integer> one = colours(dir.resolve("screenshots/selftest-layers-01-one-layer.png"));
        Set<Integer> three = colours(dir.resolve("screenshots/selftest-layers-02-three-layers.png"));
        // Painted frames (sky and cloud decks), not a blank window; three decks are not one.
        assertTrue(one.size() > 1 && three.size() > 1, one + " " + three);
        // Two sets of distinct sampled colours that differ show the two frames differ.
        assertNotEquals(one, three);
    }

    private static Set<Integer> colours(Path png) throws Exception {
        BufferedImage image = ImageIO.read(png.toFile());
        Set<Integer> colours = new HashSet<>();
        // Samples every 8th pixel in both directions; a 64 x 64 image gives 8 x 8 = 64 samples,
        // gathered as a set of distinct ARGB values.
        for (int y = 0; y < image.getHeight(); y += 8) for (int x = 0; x < image.getWidth(); x += 8) colours.add(image.getRGB(x, y));
        return colours;
    }

    @Test
    void anUnknownTourNamesTheKnownOnesAndQuits() throws Exception {
        // An unknown name is still run as a tour; the trailing /time line shows it quit before
        // reading further input.
        FabricGame game = tour(dir, "nosuch", "tick 1000", "/time query daytime");
        String tail = after(game.output, "[selftest] unknown script 'nosuch'; known: shaders, layers,");
        // The known names are listed on one line; only its start and its end, cloudedge and dh,
        // are checked.
        assertTrue(tail.lines().findFirst().orElseThrow().endsWith("cloudedge, dh"), tail);
        // Even an unknown script reaches its t=120 step, then resets tuning and quits like a real
        // tour.
        after(after(tail, "[selftest] t=120 unknown-script"), "[selftest] script 'nosuch' complete; tuning reset; quitting");
        assertFalse(game.output.contains("Command: /time query daytime"), game.output);
    }
}
