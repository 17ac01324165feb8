/*
 * Runs the Fabric game with Sodium enabled, first with standin.sodium.nocloudfield set and then
 * with Distant Horizons added. It checks that the mod falls back to the vanilla backend in the
 * first case and otherwise draws every cloud deck through Sodium's cloud renderer. The second
 * run's Sodium draws, frame passes and the mod backend's layerData are read reflectively. They are
 * matched deck by deck in the order CloudLayers.drawOrder(3) gives.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric program with the Sodium stand-in installed (and Distant Horizons', which widens the reach). */
@Tag("standin-mods")
class SodiumTest {
    @TempDir
    Path dir;

    @Test
    void sodiumDrawsEveryDeckThroughItsCloudRenderer() throws Exception {
        // The game with fewer mods first: Mixin never drops a config (see standin.launch.Launch.start).
        System.setProperty("standin.mods", "sodium");
        // This property is set only for the first run and cleared before the second starts.
        System.setProperty("standin.sodium.nocloudfield", "");
        FabricGame wrong = FabricGame.run(dir.resolve("wrong"), List.of(), "tick 1", "/weatherupdate");
        System.clearProperty("standin.sodium.nocloudfield");
        assertTrue(wrong.output.contains("Sodium is installed but its cloud internals do not match"), wrong.output);
        // The status line shows the mod fell back to its vanilla backend.
        assertTrue(wrong.chat().contains("11 storms | backend vanilla"), wrong.output);

        System.setProperty("standin.mods", "sodium,distanthorizons");
        Files.createDirectories(dir.resolve("game/config"));
        // DH's 40 chunks widen the reach to the 89 cells checked below.
        Files.writeString(dir.resolve("game/config/DistantHorizons.toml"), "chunkRenderDistance = 40\n");
        FabricGame game;
        try {
            game = FabricGame.run(dir.resolve("game"), List.of(), "tick 4", "/weatherupdate");
        } finally {
            System.clearProperty("standin.mods");
        }
        assertTrue(game.chat().contains("11 storms | backend sodium"), game.output);
        // With Sodium drawing, the reload lists only vanilla, so the mod's cloud pack was not
        // added.
        assertTrue(game.output.contains("Reloading resources: [vanilla]"), "the vanilla cloud pack is not registered");

        Object minecraft = game.field("net.minecraft.client.Minecraft", "instance");
        Object renderer = FabricGame.get(FabricGame.get(minecraft, "levelRenderer"), "cloudRenderer");
        List<?> draws = (List<?>) FabricGame.get(renderer, "draws");
        // Maps pass position k to a deck number; frame passes and Sodium draws both follow this
        // order.
        int[] order = (int[]) game.callStatic("dev.weatherupdate.client.CloudLayers", "drawOrder", 3);
        Object backend = FabricGame.get(FabricGame.call(game.field("dev.weatherupdate.fabric.WeatherUpdateFabricClient", "client"), "clouds"), "backend");
        Map<?, ?> layerData = (Map<?, ?>) FabricGame.get(backend, "layerData");
        int cells = (int) game.callStatic("dev.weatherupdate.client.CloudReach", "cellsForFarView");
        assertEquals(89, cells, "DH's 40 chunks");
        HashSet<Object> textures = new HashSet<>();
        List<Object> passes = new ArrayList<>();
        for (Object pass : (List<?>) game.field("standin.game.Frame", "draws")) if (FabricGame.call(pass, "type").equals("clouds")) passes.add(pass);
        assertEquals(3, passes.size(), "the frame paints each deck Sodium drew");
        for (int k = 0; k < 3; k++) {
            // The renderer's draw list may hold earlier frames, so the last three entries are
            // taken as this frame's decks, in draw order.
            Object draw = draws.get(draws.size() - 3 + k);
            // The frame's pass samples the deck's pixels, at its height and scroll.
            int[] pixels = (int[]) FabricGame.get(layerData.get(order[k]), "pixels"), texels = new int[pixels.length];
            // Binds the pass's texture and reads it back into texels, which has the deck's pixel
            // count; the two arrays must match exactly.
            game.callStatic("org.lwjgl.opengl.GL33", "glBindTexture", 0x0DE1, FabricGame.call(passes.get(k), "texture"));
            game.callStatic("org.lwjgl.opengl.GL33", "glGetTexImage", 0x0DE1, 0, 0x1908, 0x1401, texels);
            assertArrayEquals(pixels, texels, "deck " + order[k]);
            assertEquals(FabricGame.call(draw, "height"), FabricGame.call(passes.get(k), "cloudHeight"));
            assertEquals(FabricGame.call(draw, "scroll"), FabricGame.call(passes.get(k), "cloudScroll"));
            // Each deck draws a mesh built from its own, latest pixels.
            assertSame(layerData.get(order[k]), FabricGame.call(draw, "texture"), "deck " + order[k]);
            textures.add(FabricGame.call(draw, "texture"));
            // Each deck mesh spans the full reach, and its fog end is cells * 12, for 89 cells
            // 1068.0.
            assertEquals(cells, FabricGame.call(FabricGame.call(draw, "params"), "radius"));
            assertEquals(cells * 12.0F, FabricGame.call(draw, "fogEnd"));
            assertEquals(game.callStatic("dev.weatherupdate.client.CloudLayers", "layerScrollBlocks", order[k]), FabricGame.call(draw, "scroll"));
        }
        // Three distinct deck objects show no two decks shared a mesh source.
        assertEquals(3, textures.size());
        // After the cloud draws, the global fog end no longer holds the cloud value, so the
        // clouds' fog did not leak past their draw.
        assertNotEquals(cells * 12.0F, game.callStatic("com.mojang.blaze3d.systems.RenderSystem", "getShaderFogEnd"), "fog popped");
    }
}
