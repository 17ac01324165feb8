package dev.weatherupdate.almanac;

import dev.weatherupdate.weather.Forecast;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a forecast into the pages of an Almanac.
 *
 * <p>The cover page is a calendar with one line a day, and detail lines are only
 * spent on days that are wet or severe.
 */
public final class AlmanacPages {

    public static final int PAGE_WIDTH = 19;

    /** Most lines a detail page may hold. */
    public static final int PAGE_LINES = 14;

    /** Widest a cover label may be and still take the " all" suffix. */
    private static final int STRIP_WIDTH = 11;

    private AlmanacPages() {}

    /** Colour code for a day, by the most notable thing it holds. */
    private static String colour(Forecast.Day day) {
        // Cyclone, then tornado risk, take the colour before wet or dry. A dry day at SLIGHT risk
        // is still red.
        if (day.cyclone()) return "§5";                          // purple
        // Risk is compared by ordinal, so its constants must be declared from lowest to highest.
        if (day.tornadoRisk().ordinal() >= Forecast.Risk.SLIGHT.ordinal()) return "§c";
        if (!day.wet()) return "§8";                             // dark gray: dry
        return switch (day.worst()) {
            case CYCLONE -> "§5";
            case THUNDERSTORM -> "§4";                           // red
            case SQUALL_SEGMENT -> "§6";                         // gold
            case BLIZZARD -> "§b";                               // aqua
            case SANDSTORM -> "§e";                              // yellow
            // A wet day may have no worst type recorded. case null keeps it from throwing.
            case null, default -> "§2";                          // dark green
        };
    }

    private static String severity(Forecast.Day day) {
        // Checked first because switching on null throws a NullPointerException.
        if (day.worst() == null) return "Severe";                // no storm type recorded
        return switch (day.worst()) {
            case CYCLONE -> "Cyclone";
            case THUNDERSTORM -> "Thunder";
            case SQUALL_SEGMENT -> "Squalls";
            case BLIZZARD -> "Blizzard";
            case SANDSTORM -> "Sand";
            case SHOWER -> "Showers";
        };
    }

    /**
     * A day's cover label: cyclone, tornado and hail first, then dry or the
     * day's worst weather, with " all" when it lasts most of the day and fits.
     */
    private static String strip(Forecast.Day day) {
        if (day.cyclone()) return "Cyclone";
        if (day.tornadoRisk().ordinal() >= Forecast.Risk.SLIGHT.ordinal()) return "Tornado";
        // Hail outranks both the dry label and the storm word.
        if (day.hailFraction() > 0) return "Hail";
        if (!day.wet()) return "Clear";
        String word = severity(day);
        String suffixed = word + " all";
        // "Thunder all" is 11 characters and fits. "Blizzard all" is 12, so a blizzard day shows
        // just "Blizzard".
        if (day.wetFraction() > 0.6 && suffixed.length() <= STRIP_WIDTH) return suffixed;
        return word;
    }

    private static String howLong(Forecast.Day day) {
        // Uses the same 0.6 threshold as the " all" label. Above 0.25 is intermittent, and
        // anything lower counts as brief.
        if (day.wetFraction() > 0.6) return "most of day";
        return day.wetFraction() > 0.25 ? "on and off" : "brief spells";
    }

    /** Peak intensity quantised to a word. */
    private static String howHard(Forecast.Day day) {
        // The bands start at 0.8, 0.55 and 0.3. Anything below 0.3 reads as light.
        if (day.peakIntensity() >= 0.8) return "violent";
        if (day.peakIntensity() >= 0.55) return "heavy";
        return day.peakIntensity() >= 0.3 ? "steady" : "light";
    }

    /** The forecast as book pages: the calendar, then notable days' details packed onto pages. */
    public static List<String> of(Forecast forecast, int stationX, int stationZ, long dayRead) {
        List<String> pages = new ArrayList<>();
        pages.add(cover(forecast, stationX, stationZ, dayRead));
        // Days that are dry and not severe appear only on the calendar, with no detail block.
        List<Forecast.Day> notable = forecast.days().stream()
                .filter(d -> d.wet() || d.severe())
                .toList();
        List<String> current = new ArrayList<>();
        for (Forecast.Day day : notable) {
            List<String> block = detailLines(day, dayRead);
            // Blocks sharing a page are separated by one blank line.
            int separator = current.isEmpty() ? 0 : 1;
            // A block is never split across pages. Blocks hold at most 7 lines, so each one fits
            // on a fresh page.
            if (!current.isEmpty() && current.size() + separator + block.size() > PAGE_LINES) {
                pages.add(String.join("\n", current));
                current = new ArrayList<>();
                separator = 0;
            }
            if (separator == 1) current.add("");
            current.addAll(block);
        }
        // With no notable days the book is just the cover.
        if (!current.isEmpty()) pages.add(String.join("\n", current));
        return List.copyOf(pages);
    }

    /** The calendar page: one line a day, then the station coordinates. */
    private static String cover(Forecast forecast, int stationX, int stationZ, long dayRead) {
        // Pads day numbers to the widest one so the labels line up. Days 98 to 104 pad to 3,
        // giving "98  ".
        int pad = 1;
        for (Forecast.Day d : forecast.days()) {
            pad = Math.max(pad, String.valueOf(dayRead + d.day()).length());
        }
        StringBuilder page = new StringBuilder();
        page.append("§lWeather Almanac§r\n");
        page.append("§7day ").append(dayRead).append("§r\n\n");
        for (Forecast.Day d : forecast.days()) {
            String number = String.valueOf(dayRead + d.day());
            page.append(number);
            for (int i = number.length(); i < pad; i++) page.append(' ');
            page.append(' ').append(colour(d)).append(strip(d)).append("§r\n");
        }
        page.append("\n§7x ").append(stationX).append("§r\n");
        page.append("§7z ").append(stationZ).append("§r");
        return page.toString();
    }

    private static List<String> detailLines(Forecast.Day d, long dayRead) {
        // 7 is the most lines a block can add: header, type, duration, peak, eye, tornado and
        // hail.
        List<String> lines = new ArrayList<>(7);
        lines.add("§lDay " + (dayRead + d.day()) + "§r");
        lines.add(colour(d) + severity(d) + "§r");
        if (d.wet()) {
            lines.add(howLong(d));
            lines.add("peak " + howHard(d));
        }
        if (d.cyclone()) lines.add("§5eye may pass§r");
        if (d.tornadoRisk() != Forecast.Risk.NONE) lines.add("§ctornado " + d.tornadoRisk().word() + "§r");
        if (d.hailFraction() > 0) lines.add(d.hailFraction() > 0.15 ? "hail, heavy" : "hail possible");
        return lines;
    }

    /** Length of {@code line} not counting § formatting codes. */
    public static int visibleWidth(String line) {
        int width = 0;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '§') {
                // A § at the very end of the line adds nothing to the width.
                i++; // skip the code character that follows the marker
            } else {
                width++;
            }
        }
        return width;
    }
}
