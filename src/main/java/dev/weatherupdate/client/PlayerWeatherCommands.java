/*
 * Turns the weather simulation into text for the player's weather command. Each public method
 * reads StormSim (a sample at the position, the nearest cells, the tuning values) or Presets and
 * returns lines to show. Only apply changes anything, through WeatherCommands.set. The private
 * helpers turn intensity, storm type and offset into words, and no state is held between calls.
 */
package dev.weatherupdate.client;

import dev.weatherupdate.weather.Forecast;
import dev.weatherupdate.weather.Presets;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.WeatherSample;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * The {@code /weather} commands, as text for the player.
 *
 * <p>Storms here are places a player travels into rather than a world-wide state
 * with a fixed duration. Most commands only build text; {@link #apply} changes a
 * setting through {@link WeatherCommands}.</p>
 */
public final class PlayerWeatherCommands {
    private PlayerWeatherCommands() {
    }

    /** What the weather is like at {@code pos}, told the way a person asks. */
    public static List<String> here(StormSim sim, Vec3 pos) {
        List<String> lines = new ArrayList<>();
        WeatherSample sample = sim.sample(pos.x, pos.z);
        // Intensity at or below 0.05 is reported as clear, even when a faint storm is sampled
        // there.
        if (sample.intensity() > 0.05) {
            lines.add(String.format(Locale.ROOT, "It is %s here right now.",
                    describe(sample.intensity())));
            lines.add("  " + friendlyType(sample.type()) + " overhead.");
        } else {
            lines.add("Clear where you are standing.");
        }
        // Only the closest cell is asked for. An empty list means the simulation has no cells to
        // offer.
        List<StormCell> near = sim.nearestCells(pos.x, pos.z, 1);
        if (near.isEmpty()) {
            lines.add("  No storms anywhere nearby.");
        } else {
            StormCell cell = near.get(0);
            double edge = StormSim.distanceToEdge(cell, pos.x, pos.z);
            // A negative distance to the edge is taken to mean the position lies inside the cell.
            if (edge < 0) {
                lines.add("  You are inside a " + friendlyType(cell.type()).toLowerCase(Locale.ROOT) + ".");
            } else {
                // The distance is rounded to whole blocks. bearing adds a phrase such as " to the
                // northeast", or nothing when the cell is close on both axes.
                lines.add(String.format(Locale.ROOT, "  Nearest weather: %s, %.0f blocks away%s.",
                        friendlyType(cell.type()).toLowerCase(Locale.ROOT), edge, bearing(cell, pos)));
            }
        }
        lines.add("Try /weather forecast, or /weather help.");
        return lines;
    }

    /** The next week, day by day. */
    public static List<String> forecast(StormSim sim, Vec3 pos, long gameTime) {
        Forecast forecast = Forecast.of(sim, pos.x, pos.z, FORECAST_DAYS);
        // Integer division gives the current day number. Each forecast entry shows that number
        // plus its offset, and offset 0 is marked as today.
        long today = gameTime / Forecast.TICKS_PER_DAY;
        List<String> lines = new ArrayList<>();
        lines.add("Outlook for the next " + FORECAST_DAYS + " days:");
        for (Forecast.Day d : forecast.days()) {
            lines.add(String.format(Locale.ROOT, "  Day %d%s  %s",
                    today + d.day(), d.day() == 0 ? " (today)" : "", d.summary()));
        }
        return lines;
    }

    /** The nearest storms, up to six. */
    public static List<String> nearby(StormSim sim, Vec3 pos) {
        List<StormCell> near = sim.nearestCells(pos.x, pos.z, 6);
        if (near.isEmpty()) return List.of("Nothing on the chart. The sky is empty for miles.");
        List<String> lines = new ArrayList<>();
        lines.add("Weather near you:");
        for (StormCell cell : near) {
            double edge = StormSim.distanceToEdge(cell, pos.x, pos.z);
            if (edge < 0) {
                lines.add("  " + friendlyType(cell.type()) + " - you are inside it");
            } else {
                lines.add(String.format(Locale.ROOT, "  %s - %.0f blocks%s",
                        friendlyType(cell.type()), edge, bearing(cell, pos)));
            }
        }
        // This counts every cell the simulation holds beyond the up to six listed here, however
        // far away those cells are.
        int more = sim.cells().size() - near.size();
        if (more > 0) lines.add("  ...and " + more + " further out.");
        return lines;
    }

    /** Every setting, where it stands now, and what it means. */
    public static List<String> listSettings(StormSim sim) {
        List<String> lines = new ArrayList<>();
        lines.add("Weather settings - /weather set <name> <word>");
        Map<String, Double> values = sim.tuning().values();
        for (Presets.Setting s : Presets.settings()) {
            Double current = values.get(s.key());
            // Name and word are padded to 8 and 9 columns so the descriptions line up. A key
            // missing from the tuning shows "?". nearestWord maps the stored number back to the
            // closest word.
            lines.add(String.format("  %-8s %-9s %s",
                    s.name(), current == null ? "?" : s.nearestWord(current), s.description()));
        }
        lines.add("Words for any setting: /weather set <name>");
        return lines;
    }

    /** What one setting is and which words it answers to. */
    public static List<String> describeSetting(StormSim sim, Presets.Setting setting) {
        Double current = sim.tuning().values().get(setting.key());
        return List.of(
            setting.name() + " - " + setting.description(),
            "  now: " + (current == null ? "?" : setting.nearestWord(current)),
            "  options: " + String.join(", ", setting.words()) + ", default");
    }

    /**
     * Sets one setting, reporting what it is now.
     *
     * <p>A refusal says what would work, so nobody has to guess the vocabulary.</p>
     */
    public static String apply(Presets.Setting setting, String word) {
        // "default" is checked first, in any case, so it works even though it is not one of the
        // setting's own words.
        if ("default".equalsIgnoreCase(word)) {
            double value = Presets.defaultOf(setting);
            WeatherCommands.set(setting.key(), value);
            return setting.name() + " is back to normal.";
        }
        // A null value means the word was not recognised. Nothing is changed, and the reply lists
        // every valid word plus default.
        Double value = setting.valueOf(word);
        if (value == null) {
            return "'" + word + "' is not one of the " + setting.name() + " settings. Try: "
                    + String.join(", ", setting.words()) + ", default";
        }
        WeatherCommands.set(setting.key(), value);
        // The word is echoed in lower case, followed by whatever caveat WeatherCommands gives for
        // this key.
        return setting.name() + " is now " + word.toLowerCase(Locale.ROOT) + "."
                + WeatherCommands.localCaveat(setting.key());
    }

    public static List<String> help() {
        return List.of(
            "The Weather Update - /weather",
            "  /weather                what the sky is doing here",
            "  /weather forecast       the next " + FORECAST_DAYS + " days here",
            "  /weather nearby         storms around you",
            "  /weather clear          clear the weather here",
            "  /weather rain           bring a shower",
            "  /weather thunder        bring a thunderstorm",
            "  /weather set            list the settings",
            "  /weather set <name>     what a setting can be",
            "  /weather default        put every setting back",
            "Weather is LOCAL here: storms are places you travel into,",
            "not a switch for the whole world.");
    }

    /**
     * Said to anyone who asks for a storm that lasts a set time: a storm here is a
     * moving cell, so it passes on its own.
     */
    public static String durationNote() {
        return "A storm here moves, so it passes rather than lasting a set time. "
                + "Use /weather set speed to change how quickly.";
    }

    /**
     * Shared by the forecast header, the Forecast.of request and the help text, so all three stay
     * in step.
     */
    private static final int FORECAST_DAYS = 7;

    /**
     * The thresholds are strict, so 0.75 gives "raining hard" and 0.6 also gives "raining hard".
     * Anything at or below 0.25 is "drizzling", which here() only reaches above 0.05.
     */
    private static String describe(double intensity) {
        if (intensity > 0.75) return "pouring";
        if (intensity > 0.5) return "raining hard";
        if (intensity > 0.25) return "raining";
        return "drizzling";
    }

    /** A storm type's name as shown to the player. */
    private static String friendlyType(StormType type) {
        // A null type reads as generic weather. The switch has no default, so adding a StormType
        // constant requires a case here before the code compiles.
        if (type == null) return "Weather";
        return switch (type) {
            case THUNDERSTORM -> "Thunderstorm";
            case SQUALL_SEGMENT -> "Squall line";
            case SHOWER -> "Shower";
            case CYCLONE -> "Cyclone";
            case SANDSTORM -> "Sandstorm";
            case BLIZZARD -> "Blizzard";
        };
    }

    private static String bearing(StormCell cell, Vec3 from) {
        double dx = cell.x() - from.x;
        double dz = cell.z() - from.z;
        // This measures from the cell's centre, not from the edge used for the distance. Within
        // one block on both axes there is no direction to give.
        if (Math.abs(dx) < 1 && Math.abs(dz) < 1) return "";
        // Each axis has a 32-block dead zone. Negative z reads as north and negative x as west, so
        // dx=-40 and dz=-40 give "northwest", while dx=50 and dz=-10 give just "east".
        String ns = dz < -32 ? "north" : dz > 32 ? "south" : "";
        String ew = dx < -32 ? "west" : dx > 32 ? "east" : "";
        String dir = ns + ew;
        return dir.isEmpty() ? "" : " to the " + dir;
    }
}
