/*
 * Holds a fixed table of named settings, each mapping words to numeric values for one tuning key.
 * Callers find a setting by name with `byName`, turn a word into a number with `valueOf`, and turn
 * a number back into its closest word with `nearestWord`. `defaultOf` reads the setting's default
 * from a freshly built `Tuning`, looked up by the setting's key.
 */
package dev.weatherupdate.weather;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Presets {

    public record Setting(String name, String key, String description,
                          Map<String, Double> values) {

        public List<String> words() {
            return List.copyOf(values.keySet());
        }

        /**
         * Lowercases with `Locale.ROOT`, so "Rare" and "RARE" both find "rare". An unknown word
         * gives null.
         */
        public Double valueOf(String word) {
            return values.get(word.toLowerCase(Locale.ROOT));
        }

        /**
         * Scans every entry and keeps the smallest absolute gap. The strict `<` means an exact tie
         * keeps the earlier word in declared order. For example, 0.25 under "storms" is 0.07 from
         * "normal" and 0.10 from "frequent", so it gives "normal". An empty map gives null.
         */
        public String nearestWord(double value) {
            String best = null;
            double bestGap = Double.MAX_VALUE;
            for (Map.Entry<String, Double> e : values.entrySet()) {
                double gap = Math.abs(e.getValue() - value);
                if (gap < bestGap) {
                    bestGap = gap;
                    best = e.getKey();
                }
            }
            return best;
        }
    }

    /**
     * Takes alternating word and value arguments. Each value must be a `Double` (0.0, not 0) or
     * the cast throws, and an odd count runs past the end. `LinkedHashMap` keeps declared order,
     * so `words()` and tie-breaking follow the order written here.
     */
    private static Map<String, Double> of(Object... pairs) {
        Map<String, Double> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], (Double) pairs[i + 1]);
        }
        return Collections.unmodifiableMap(m);
    }

    /**
     * Each name is the word users type and each key is the tuning key, which can differ, e.g.
     * "storms" maps to "coverage" and "wind" to "drift".
     */
    private static final List<Setting> SETTINGS = List.of(
            new Setting("storms", "coverage",
                    "How much of the world is under a storm at once",
                    of("none", 0.0, "rare", 0.06, "normal", 0.18, "frequent", 0.35, "constant", 0.60)),
            new Setting("size", "size",
                    "How big each storm is. Small means more of them, not less weather",
                    of("tiny", 0.30, "small", 0.60, "normal", 1.00, "large", 2.00, "huge", 4.00)),
            new Setting("speed", "speed",
                    "How fast storms travel across the world",
                    of("still", 0.00, "slow", 0.12, "normal", 0.25, "fast", 0.60, "racing", 1.50)),
            new Setting("clouds", "cloudcover",
                    "How cloudy the sky is when there is no storm",
                    of("clear", 0.05, "few", 0.20, "normal", 0.40, "cloudy", 0.65, "overcast", 0.90)),
            new Setting("layers", "layers",
                    "How many decks of cloud are drawn",
                    of("one", 1.0, "two", 2.0, "three", 3.0, "four", 4.0)),
            new Setting("height", "height",
                    "How high the lowest cloud deck sits",
                    of("low", 0.0, "normal", 40.0, "high", 90.0, "highest", 150.0)),
            new Setting("wind", "drift",
                    "How quickly the sky drifts overhead",
                    of("calm", 0.0, "light", 0.5, "normal", 1.0, "strong", 2.0, "gale", 4.0)));

    private Presets() {}

    public static List<Setting> settings() {
        return SETTINGS;
    }

    /**
     * Matches names ignoring case and gives null when nothing matches.
     */
    public static Setting byName(String name) {
        for (Setting s : SETTINGS) {
            if (s.name.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    public static double defaultOf(Setting setting) {
        return new Tuning().values().get(setting.key);
    }
}
