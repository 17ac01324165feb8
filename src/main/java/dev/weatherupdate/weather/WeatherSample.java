/*
 * Pairs a precipitation intensity with its storm type; CLEAR has zero intensity and no type, so it
 * never precipitates.
 */
package dev.weatherupdate.weather;

public record WeatherSample(double intensity, StormType type) {

    public static final WeatherSample CLEAR = new WeatherSample(0.0, null);

    public boolean isPrecipitating() {
        return intensity > 0.0;
    }

    public StormType.Precipitation precipitation() {
        return type == null ? null : type.precipitation();
    }
}
