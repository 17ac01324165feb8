/*
 * Runs the Fabric game three times with Iris enabled, each time with a pack whose only program is
 * a deferred1.fsh written by the test. It covers a pack the mod patches, a known pack it cannot
 * patch but can switch to vanilla clouds, and an unknown pack. run() writes iris.properties
 * selecting the pack, and program() reads the loaded program back from Iris's static programs map.
 * The patched pack's source is the UNBOUND_FIXTURE string, read reflectively from SelfTest.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.fabric.FabricGame;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric program with the Iris stand-in installed and a shader pack selected. */
@Tag("standin-mods")
class IrisTest {
    /**
     * The patched run must publish exactly this set of uniform names, no more and no fewer.
     */
    private static final List<String> UNIFORMS = List.of("wu_stormCount", "wu_stormIntensityHere", "wu_maxStorms", "wu_storms",
            "wu_stormShape", "wu_cloudDecks", "wu_cloudPeriod", "wu_cloudCell", "wu_cloudCoverHere", "wu_cloudDeckY", "wu_cloudScroll");

    @TempDir
    Path dir;

    /** A game whose selected pack has one program, deferred1.fsh. */
    private FabricGame run(String pack, String program, String... lines) throws Exception {
        // The pack name is also the game directory's name, so packs within one test need distinct
        // names.
        Path game = dir.resolve(pack);
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/iris.properties"), "enableShaders=true\nshaderPack=" + pack + "\n");
        Files.createDirectories(game.resolve("shaderpacks").resolve(pack).resolve("shaders"));
        Files.writeString(game.resolve("shaderpacks").resolve(pack).resolve("shaders/deferred1.fsh"), program);
        return FabricGame.run(game, List.of(), lines);
    }

    private static Object program(FabricGame game) throws ReflectiveOperationException {
        // Keyed by file name; deferred1.fsh is the only program each pack here has.
        return ((Map<?, ?>) game.field("net.irisshaders.iris.Iris", "programs")).get("deferred1.fsh");
    }

    @Test
    void irisPacksGetTheStormsAndTheCloudField() throws Exception {
        // The fixture is a private static field, hence setAccessible and get(null).
        Field fixture = SelfTest.class.getDeclaredField("UNBOUND_FIXTURE");
        fixture.setAccessible(true);
        System.setProperty("standin.mods", "iris");
        FabricGame patched, known, other;
        try {
            patched = run("ComplementaryUnbound_r5.8.1", (String) fixture.get(null), "tick 3", "/weatherupdate shaderoverride");
            // The override runs twice, after 2 ticks and after 1 more, so the second call finds
            // the pack already set to vanilla clouds.
            known = run("ComplementaryReimagined_r5.0", "#version 120\n#define CLOUD_STYLE_DEFINE 1\nvoid main() {}\n", "tick 2",
                    "/weatherupdate shaderoverride", "tick 1", "/weatherupdate shaderoverride");
            other = run("SomePack", "#version 120\nvoid main() {}\n", "tick 1", "/weatherupdate shaderoverride");
        } finally {
            System.clearProperty("standin.mods");
        }

        // The pack's cloud program is patched and samples the field; every uniform is published, the
        // per-frame ones each frame.
        assertTrue(((String) FabricGame.call(program(patched), "fragmentSource")).contains("wu_coverageAt"), patched.output);
        assertTrue(((Map<?, ?>) FabricGame.get(FabricGame.call(program(patched), "samplers"), "samplers")).containsKey("wu_cloudTex"));
        Map<?, ?> updates = (Map<?, ?>) patched.field("net.irisshaders.iris.Iris", "uniformUpdates");
        assertEquals(Set.copyOf(UNIFORMS), updates.keySet());
        // uniformUpdates counts sends: the per-frame storm count went out 3 times over 3 ticks,
        // while wu_maxStorms went out once, with the value 32 kept in uniformValues.
        assertEquals(3, updates.get("wu_stormCount"));
        assertEquals(1, updates.get("wu_maxStorms"));
        assertEquals(32, ((Map<?, ?>) patched.field("net.irisshaders.iris.Iris", "uniformValues")).get("wu_maxStorms"));
        assertTrue(patched.chat().get(0).contains("is already drawing OUR cloud field"), patched.output);

        // A known pack that was not patched: no sampler, so no decks; the override sets its vanilla
        // clouds and Iris reloads it with that setting.
        assertTrue(known.output.contains("No texture unit left for the cloud field"), known.output);
        assertEquals(List.of("Set ComplementaryReimagined_r5.0 to vanilla clouds, so The Weather Update draws them \u2014 reloaded.",
                "'ComplementaryReimagined_r5.0' is already set to vanilla clouds."), known.chat());
        // The override writes CLOUD_STYLE_DEFINE=50 into shaderpacks/<pack>.txt, and the reloaded
        // program source carries the matching define.
        assertTrue(Files.readString(dir.resolve("ComplementaryReimagined_r5.0/shaderpacks/ComplementaryReimagined_r5.0.txt"))
                .contains("CLOUD_STYLE_DEFINE=50"));
        assertTrue(((String) FabricGame.call(program(known), "fragmentSource")).contains("#define CLOUD_STYLE_DEFINE 50"));
        // No texture unit for the cloud field means zero decks are published.
        assertEquals(0, ((Map<?, ?>) known.field("net.irisshaders.iris.Iris", "uniformValues")).get("wu_cloudDecks"));

        // A pack without a vanilla-cloud mode gets only an explanation; nothing is changed.
        assertTrue(other.chat().get(0).contains("'SomePack' has no vanilla-cloud mode"), other.output);
    }
}
