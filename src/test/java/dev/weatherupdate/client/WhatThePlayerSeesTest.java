package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
                "tick 12", "clouds off", "tick 2", "clouds fancy", "tick 2", "reload", "tick 2");
        // The cloud pack is on top of the resources; a storm spawned overhead covers the sky that was partly clear.
        assertTrue(game.output.contains("Reloading resources: [weatherupdate:vanilla_cloud_fix, vanilla]"));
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

    /** The client level's records of one kind (particles, sounds) as text. */
    private static List<String> clientRecords(FabricGame game, String field, String part) throws ReflectiveOperationException {
        Object minecraft = game.field("net.minecraft.client.Minecraft", "instance");
        Object level = minecraft.getClass().getField("level").get(minecraft);
        List<String> out = new ArrayList<>();
        for (Object record : (java.util.Collection<?>) level.getClass().getField(field).get(level)) out.add(get(record, part).toString());
        return out;
    }

    /** The last frame's batches of one render type. */
    private static List<Object> batches(FabricGame game, String type) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        for (Object draw : list(game, "draws")) if (get(draw, "type").equals(type)) out.add(draw);
        return out;
    }

    @Test
    void tornadoHailAndBlockEntitiesAreDrawn() throws Exception {
        FabricGame game = FabricGame.run(dir, List.of(), "tick 2", "/weatherupdate clear", "/weatherupdate set timescale 4",
                "/weatherupdate tornado ef4", "/setblock 2 64 -87 weatherupdate:iron_bell",
                "/setblock 5 64 -87 weatherupdate:iron_bell[powered=true]", "/setblock 8 64 -87 weatherupdate:iron_bell", "/setblock -2 64 -87 weatherupdate:almanac_table",
                "/give @s minecraft:map", "/tp @s 0.5 64 -90 -20 -20", "use -2 64 -87", "tick 25", "use 2 64 -87", "tick 5", "screenshot funnel");
        // Hail falls and clatters; the tornado lifts the grass it stands on (the client's copy of the ground).
        List<String> particles = clientRecords(game, "particles", "particle");
        assertTrue(particles.contains("minecraft:item_snowball"), particles.toString());
        assertTrue(particles.contains("minecraft:block[Block{minecraft:grass_block}]"), particles.toString());
        assertTrue(clientRecords(game, "sounds", "sound").contains("minecraft:block.stone.hit"), clientRecords(game, "sounds", "sound") + " " + game.output);

        // The funnel is drawn after the translucent pass (before the clouds) and shows in the lower half of the
        // screenshot.
        assertTrue((int) get(batches(game, "breeze_wind").get(0), "vertexCount") > 0);
        assertTrue(drawIndex(game, "breeze_wind") < drawIndex(game, "clouds"));
        BufferedImage shot = ImageIO.read(dir.resolve("screenshots/funnel.png").toFile());
        int funnel = 0;
        for (int y = shot.getHeight() / 2; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++) if ((shot.getRGB(x, y) & 0xFF) - (shot.getRGB(x, y) >> 16 & 0xFF) <= 40) funnel++;
        assertTrue(funnel > shot.getWidth() * shot.getHeight() / 100, "funnel pixels " + funnel);

        // The table shows its map (one quad). The struck bell (x 2) and the ringing one (x 5) swing, so their
        // faces' normals are tilted; the idle one (x 8) hangs still.
        assertEquals(4, (int) get(batches(game, "text").get(0), "vertexCount"));
        Object bells = get(batches(game, "entity_solid").get(0), "vertices");
        java.lang.reflect.Method element = bells.getClass().getMethod("get", int.class, int.class);
        boolean[] tilted = new boolean[3];
        for (int v = 0; v < (int) FabricGame.call(bells, "vertexCount"); v++) {
            int bell = Math.round(((float) element.invoke(bells, v, 0) - 1.5F) / 3.0F);
            for (int n = 8; n <= 10; n++) {
                float normal = Math.abs((float) element.invoke(bells, v, n));
                tilted[bell] |= normal > 0.01F && normal < 0.99F;
            }
        }
        assertArrayEquals(new boolean[] {true, true, false}, tilted);
    }

    /** Where the first draw of a type stands in the last frame. */
    private static int drawIndex(FabricGame game, String type) throws ReflectiveOperationException {
        List<?> draws = list(game, "draws");
        for (int i = 0; i < draws.size(); i++) if (get(draws.get(i), "type").equals(type)) return i;
        return -1;
    }

    @Test
    void onNeoForgeTheFunnelIsDrawnAfterTheWeather() throws Exception {
        FabricGame game = FabricGame.run(standin.launch.NeoForge::main, dir, List.of(), "tick 2", "/weatherupdate clear",
                "/weatherupdate set timescale 4", "/weatherupdate tornado ef4", "tick 10");
        assertTrue(game.output.contains("Reloading resources: [weatherupdate:resourcepacks/vanilla_cloud_fix, vanilla]"));
        assertEquals(3, batches(game, "clouds").size());
        assertTrue(drawIndex(game, "breeze_wind") > drawIndex(game, "clouds") + 2);
    }

    @Test
    void rainFogAndBlowingWeatherFollowTheStorms() throws Exception {
        FabricGame game = FabricGame.run(dir, List.of(), "tick 2", "/weatherupdate clear", "tick 60", "/weatherupdate spawn shower", "tick 30",
                "/weatherupdate clear", "/weatherupdate spawn", "tick 30", "/tp @s ~ 300 ~", "tick 2", "/tp @s 0.5 64 0.5",
                "/weatherupdate clear", "/weatherupdate blizzard", "tick 20", "/weatherupdate clear", "/weatherupdate sandstorm", "tick 15",
                "/weatherupdate clear", "/weatherupdate cyclone", "/tp @s 900 64 0", "tick 20");
        List<float[]> skies = new ArrayList<>();
        for (Object sky : list(game, "skies")) {
            float[] fog = (float[]) get(sky, "fogColor");
            skies.add(new float[] {(float) get(sky, "rain"), (float) get(sky, "thunder"), (float) get(sky, "fogEnd"), fog[0], fog[2]});
        }
        assertEquals(179, skies.size());
        // Cleared: the rain eases out. A shower: the rain eases in, without thunder; a thunderstorm brings thunder.
        for (int f = 3; f < 62; f++) assertTrue(skies.get(f)[0] < skies.get(f - 1)[0] && skies.get(f)[0] > 0.0F, "frame " + f);
        for (int f = 63; f < 92; f++) {
            assertTrue(skies.get(f)[0] > skies.get(f - 1)[0] && skies.get(f)[0] - skies.get(f - 1)[0] < 0.04F, "frame " + f);
            assertTrue(skies.get(f)[1] < 0.005F, "frame " + f);
        }
        assertTrue(skies.get(121)[1] > 0.1F);
        // Above the cloud deck there is neither rain nor thunder.
        for (int f = 122; f < 124; f++) assertEquals(0.0F, skies.get(f)[0] + skies.get(f)[1]);
        // Fog is never farther than vanilla's (the render distance, 192 blocks); blizzard and sandstorm pull it
        // in, tinted near-white and sandy.
        for (float[] sky : skies) assertTrue(sky[2] <= 192.0F);
        assertTrue(skies.get(143)[2] < 100.0F && skies.get(143)[4] >= skies.get(143)[3]);
        assertTrue(skies.get(158)[2] < 100.0F && skies.get(158)[3] > skies.get(158)[4] + 0.2F);
        // Snow and dust stream past; the cyclone drives spray and gusts; the wind is heard.
        List<String> particles = clientRecords(game, "particles", "particle");
        for (String kind : List.of("minecraft:snowflake", "minecraft:block[Block{minecraft:grass_block}]", "minecraft:rain", "minecraft:cloud"))
            assertTrue(particles.contains(kind), kind);
        assertTrue(clientRecords(game, "sounds", "sound").contains("minecraft:item.elytra.flying"));
    }
}
