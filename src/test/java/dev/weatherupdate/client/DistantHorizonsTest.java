/*
 * Runs the Fabric game twice with Distant Horizons enabled through the standin.mods property: once
 * with defaults, and once with weatherupdate.nodhcloudoff set. It checks that the mod switches
 * DH's own clouds off unless told not to, that the cloud reach follows DH's render distance, and
 * that a depth-only pass reads DH's depth texture each frame. The helpers read DH's config objects
 * reflectively out of the running game. Both properties are read when a run starts, so each is set
 * before the run it affects and cleared in finally.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric program with the Distant Horizons stand-in installed. */
@Tag("standin-mods")
class DistantHorizonsTest {
    @TempDir
    Path dir;

    /**
     * Each run gets its own subdirectory with a DistantHorizons.toml of 40 chunks and DH clouds
     * on, so the two runs share no config or saves; names must differ within a test.
     */
    private FabricGame run(String name, String... lines) throws Exception {
        Files.createDirectories(dir.resolve(name).resolve("config"));
        Files.writeString(dir.resolve(name).resolve("config/DistantHorizons.toml"),
                "chunkRenderDistance = 40\ncloudRenderingEnabled = true\n");
        return FabricGame.run(dir.resolve(name), List.of(), lines);
    }

    private static Object graphics(FabricGame game) throws ReflectiveOperationException {
        // Reaches the graphics group through the static configs field of DhApi$Delayed and returns
        // it unchanged, so callers chain further calls on it.
        return FabricGame.call(game.field("com.seibel.distanthorizons.api.DhApi$Delayed", "configs"), "graphics");
    }

    private static Object dhClouds(FabricGame game) throws ReflectiveOperationException {
        // The written TOML starts this option at true, so a false result means the game switched
        // it off.
        return FabricGame.call(FabricGame.call(FabricGame.call(graphics(game), "genericRendering"), "cloudRenderingEnabled"), "getValue");
    }

    @Test
    void cloudsFollowDistantHorizons() throws Exception {
        System.setProperty("standin.mods", "distanthorizons");
        FabricGame game = run("off", "tick 3");
        // Only the property's presence is used; its value is empty.
        System.setProperty("weatherupdate.nodhcloudoff", "");
        FabricGame kept;
        try {
            // Only this run sets dhdepth to 1, and every depth-pass check below is made on it.
            kept = run("kept", "/weatherupdate set dhdepth 1", "tick 3");
        } finally {
            System.clearProperty("weatherupdate.nodhcloudoff");
            System.clearProperty("standin.mods");
        }
        assertEquals(false, dhClouds(game), "DH's own clouds are switched off");
        assertEquals(true, dhClouds(kept), "-Dweatherupdate.nodhcloudoff leaves them on");

        // The reach follows DH's 40 chunks, and the game's 12 when DH draws less far.
        assertEquals(89, kept.callStatic("dev.weatherupdate.client.CloudReach", "cellsForFarView"));
        // Sets chunkRenderDistance to 4 through the option's setValue(Object). Four chunks is
        // below the game's 12, so the reach drops from 89 to 33 cells.
        FabricGame.call(graphics(kept), "chunkRenderDistance").getClass().getMethod("setValue", Object.class)
                .invoke(FabricGame.call(graphics(kept), "chunkRenderDistance"), 4);
        assertEquals(33, kept.callStatic("dev.weatherupdate.client.CloudReach", "cellsForFarView"));

        // Each frame, one depth-only pass samples DH's depth texture.
        int depthTexture = (int) FabricGame.get(kept.field("com.seibel.distanthorizons.api.DhApi$Delayed", "renderProxy"), "depthTextureId");
        // Three ticks give three frames, so one depth pass a frame means exactly three recorded
        // draws.
        List<?> draws = (List<?>) kept.field("org.lwjgl.opengl.GL33", "draws");
        assertEquals(3, draws.size(), "one a frame");
        for (Object draw : draws) {
            assertEquals(depthTexture, FabricGame.call(draw, "texture0"));
            assertTrue((boolean) FabricGame.call(draw, "depthWrite"));
            assertFalse((boolean) FabricGame.call(draw, "colorWrite"));
        }
        assertTrue(kept.output.contains("Distant Horizons depth bridge ready"), kept.output);
    }
}
