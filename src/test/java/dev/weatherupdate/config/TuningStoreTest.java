/*
 * Round-trips tuning through the properties store. Values saved under one config directory load
 * back equal, and a hand-written file keeps only known keys that have numeric values.
 */
package dev.weatherupdate.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.weatherupdate.weather.Tuning;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuningStoreTest {
    @TempDir
    Path dir;

    @Test
    void savedTuningLoadsBack() {
        Tuning tuning = new Tuning();
        tuning.set("size", 2.5);
        tuning.set("layers", 2);
        new TuningStore(dir.resolve("config")).save(tuning);

        Tuning loaded = new Tuning();
        new TuningStore(dir.resolve("config")).load(loaded);
        assertEquals(tuning.values(), loaded.values());
    }

    @Test
    void unknownKeysAndNonNumericValuesAreSkipped() throws Exception {
        // The file sits directly in the directory given to the store. 'nosuchkey' is unknown and
        // 'fast' is not a number, so only height differs from a fresh Tuning.
        Files.writeString(dir.resolve("weatherupdate.properties"), "nosuchkey=3\nspeed=fast\nheight=90\n");
        Tuning tuning = new Tuning();
        new TuningStore(dir).load(tuning);
        Tuning expected = new Tuning();
        expected.set("height", 90);
        assertEquals(expected.values(), tuning.values());
    }
}
