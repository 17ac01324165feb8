package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric program's frames, read back from the stand-in renderer (standin.game.Frame) and its screenshots. */
class WhatThePlayerSeesTest {
    @TempDir
    Path dir;

    private static Object get(Object record, String name) throws ReflectiveOperationException {
        return FabricGame.call(record, name);
    }

    private static List<?> list(FabricGame game, String field) throws ReflectiveOperationException {
        return new ArrayList<>((java.util.Collection<?>) game.field("standin.game.Frame", field));
    }

    /** A class of the mod's client package, as the game loaded it. */
    private static Class<?> modClass(FabricGame game, String name) throws ReflectiveOperationException {
        ClassLoader loader = game.field("dev.weatherupdate.fabric.WeatherUpdateFabricClient", "client").getClass().getClassLoader();
        return Class.forName("dev.weatherupdate.client." + name, true, loader);
    }

    /** The share of a screenshot's pixels that show the clear sky (bluer than grey cloud). */
    private static double sky(Path shot) throws Exception {
        BufferedImage image = ImageIO.read(shot.toFile());
        int sky = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if ((rgb & 0xFF) - (rgb >> 16 & 0xFF) > 40) sky++;
            }
        return sky / (double) (image.getWidth() * image.getHeight());
    }

    @Test
    void cloudDecksArePassedAndPainted() throws Exception {
        FabricGame game = FabricGame.run(dir, List.of(), "tick 5", "/weatherupdate clear", "tick 40", "/tp @s ~ ~ ~ 0 -90",
                "tick 2", "screenshot clear", "/weatherupdate spawn", "tick 20", "screenshot storm", "/weatherupdate set layers 3",
                "tick 12", "option clouds off", "tick 2", "option clouds fancy", "tick 2", "reload", "tick 2");
        // A storm spawned overhead covers the sky that was partly clear.
        assertTrue(sky(dir.resolve("screenshots/clear.png")) > 0.05);
        assertTrue(sky(dir.resolve("screenshots/storm.png")) < 0.01);

        // Three decks: one pass each, lowest first, each at its height, sampling its own uploaded texture.
        List<Object> passes = new ArrayList<>();
        for (Object draw : list(game, "draws")) if (get(draw, "type").equals("clouds")) passes.add(draw);
        assertEquals(3, passes.size());
        Map<?, ?> uploads = (Map<?, ?>) game.field("standin.game.Frame", "uploads");
        int reach = (int) modClass(game, "CloudReach").getMethod("vanillaTiles").invoke(null);
        int tiles = 2 * reach + 2;
        float[] heights = new float[3];
        for (int i = 0; i < 3; i++) {
            Object pass = passes.get(i);
            heights[i] = (float) get(pass, "cloudHeight");
            assertNotNull(uploads.get(get(pass, "texture")));
            assertEquals(4 * (tiles * tiles + 32 * (reach + 2) * tiles), get(pass, "vertexCount"));
        }
        // Drawn lowest first (decks 1, 0, 2), each scrolled by the mod's own offset for its deck.
        int[] order = (int[]) modClass(game, "CloudLayers").getMethod("drawOrder", int.class).invoke(null, 3);
        for (int i = 0; i < 3; i++)
            assertEquals((double) modClass(game, "CloudLayers").getMethod("layerScrollBlocks", int.class).invoke(null, order[i]),
                    (double) get(passes.get(i), "cloudScroll"), 1e-9);
        assertEquals(38.0F, heights[1] - heights[0], 1e-3);
        assertEquals(46.0F, heights[2] - heights[1], 1e-3);
        assertNotEquals(get(passes.get(0), "texture"), get(passes.get(1), "texture"));
        assertNotEquals(get(passes.get(1), "texture"), get(passes.get(2), "texture"));

        // The reload read the placeholder clouds.png again: a 256 x 256 mask.
        Object clouds = FabricGame.call(game.field("dev.weatherupdate.fabric.WeatherUpdateFabricClient", "client"), "clouds");
        java.lang.reflect.Field pattern = clouds.getClass().getDeclaredField("sourcePattern");
        pattern.setAccessible(true);
        assertEquals(256 * 256, ((int[]) pattern.get(clouds)).length);
        assertEquals(2, game.output.split("Reloading resources", -1).length - 1);

        // Clouds off warns once with the reason and the advice, and once when they are back.
        assertEquals(1, game.output.split("Clouds are OFF in Video Settings, so Minecraft never runs its cloud renderer", -1).length - 1);
        assertTrue(game.output.contains("Set Video Settings -> Clouds to Fancy or Fast."));
        assertEquals(1, game.output.split("Clouds are being drawn again.", -1).length - 1);
    }
}
