/*
 * Checks ShaderSourcePatcher.apply on three GLSL fixtures held as private static fields of
 * SelfTest, each paired with the pack name passed to the patcher. Each fixture is patched whole,
 * then again with each line removed in turn, and the rule lists from Patched.applied() are
 * compared. This shows that rules fail one at a time and that losing the anchor line leaves the
 * source untouched.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The patcher's rules on the three GLSL fixtures SelfTest holds, each with one line taken out at a time. */
class ShaderSourcePatcherTest {
    /**
     * Removing the line holding this text must make apply return the same String instance with no
     * rules applied.
     */
    private static final String ANCHOR = "vec3 cloudPlayerPos = tracePos - cameraPos;";

    @Test
    void aRuleThatNoLongerMatchesIsSkippedAloneAndAFailedAnchorLeavesTheProgramUntouched() throws Exception {
        Map<String, String> packs = Map.of("UNBOUND_FIXTURE", "ComplementaryUnbound_r5.8.1.zip",
                "REIMAGINED_DOUBLE_FIXTURE", "ComplementaryReimagined_r5.5.zip", "REIMAGINED_R571_FIXTURE", "ComplementaryReimagined_r5.7.1");
        for (Map.Entry<String, String> pack : packs.entrySet()) {
            Field field = SelfTest.class.getDeclaredField(pack.getKey());
            field.setAccessible(true);
            String source = (String) field.get(null);
            ShaderSourcePatcher.Patched full = ShaderSourcePatcher.apply(pack.getValue(), source);
            // All 9 rules apply to an intact fixture, and a second apply on the result applies
            // none.
            assertEquals(9, full.applied().size(), pack.getKey());
            assertTrue(full.source().contains("wu_coverageAt"));
            assertEquals(List.of(), ShaderSourcePatcher.apply(pack.getValue(), full.source()).applied(), "patched once only");

            List<String> lines = source.lines().toList();
            int dropped = 0;
            for (int i = 0; i < lines.size(); i++) {
                List<String> kept = new ArrayList<>(lines);
                String line = kept.remove(i);
                // Rejoined with \n and a trailing \n, so the text differs from the fixture only by
                // the removed line and by line endings.
                String without = String.join("\n", kept) + "\n";
                ShaderSourcePatcher.Patched patched = ShaderSourcePatcher.apply(pack.getValue(), without);
                if (line.contains(ANCHOR)) {
                    assertSame(without, patched.source(), pack.getKey() + ": the anchor failed");
                    assertEquals(List.of(), patched.applied());
                    continue;
                }
                // The rules the full source applied that this cut lost; one removed line may cost
                // at most one rule.
                List<String> missing = new ArrayList<>(full.applied());
                missing.removeAll(patched.applied());
                assertTrue(missing.size() <= 1, pack.getKey() + " without '" + line.strip() + "' lost " + missing);
                assertEquals(full.applied().size() - missing.size(), patched.applied().size());
                dropped += missing.size();
            }
            // Summed over every single-line cut; reaching 7 of the 9 rules shows most rules each
            // depend on one line.
            assertTrue(dropped >= 7, pack.getKey() + ": most rules rest on one line each");
        }
    }
}
