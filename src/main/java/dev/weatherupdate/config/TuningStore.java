/*
 * Reads and writes a flat key=value file of numeric tuning values, whose path is fixed once in the
 * constructor under the given directory. load parses each entry as a double and hands it to
 * Tuning.set, counting those it accepts and warning about rejected keys or unparsable values. A
 * missing file or a read error leaves the in-memory values unchanged. save writes every entry of
 * values() as a decimal string, creating the directory first, and logs a failure instead of
 * throwing it.
 */
package dev.weatherupdate.config;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.weather.Tuning;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Persists {@link Tuning} to {@code weatherupdate.properties} in the given config directory.
 * Flat {@code key=value} file; unknown keys and bad values are skipped with a warning.
 */
public final class TuningStore {
    private static final String FILE_NAME = "weatherupdate.properties";
    private final Path file;

    public TuningStore(Path configDir) {
        this.file = configDir.resolve(FILE_NAME);
    }

    public void load(Tuning tuning) {
        // A missing path is not an error and logs nothing; the current values simply stay in
        // force.
        if (!Files.isRegularFile(file)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            WeatherUpdate.LOGGER.warn("Could not read {}; using defaults", file, e);
            // Returning here means a read that fails partway applies none of the entries.
            return;
        }
        int applied = 0;
        for (String key : props.stringPropertyNames()) {
            String raw = props.getProperty(key);
            try {
                // The trim lets a padded value such as "1.5 " parse to 1.5.
                double value = Double.parseDouble(raw.trim());
                // A null result from set means the key was accepted; any other result is reported
                // as an unknown setting.
                if (tuning.set(key, value) == null) applied++;
                else WeatherUpdate.LOGGER.warn("Ignoring unknown setting in {}: {}", FILE_NAME, key);
            } catch (NumberFormatException e) {
                WeatherUpdate.LOGGER.warn("Ignoring non-numeric value in {}: {}={}", FILE_NAME, key, raw);
            }
        }
        WeatherUpdate.LOGGER.info("Loaded {} tuning values from {}", applied, file);
    }

    public void save(Tuning tuning) {
        Properties props = new Properties();
        tuning.values().forEach((key, value) -> props.setProperty(key, Double.toString(value)));
        try {
            Files.createDirectories(file.getParent());
            // With default options an existing file is truncated, so each save rewrites the whole
            // file.
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "WeatherUpdate weather tuning. Edit by hand or use /weatherupdate set.");
            }
        } catch (IOException e) {
            WeatherUpdate.LOGGER.warn("Could not save tuning to {}", file, e);
        }
    }
}
