/*
 * Holds the mod's id, display name and a shared logger named after the display name.
 */
package dev.weatherupdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WeatherUpdate {

    public static final String MOD_ID = "weatherupdate";
    public static final String MOD_NAME = "The Weather Update";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    private WeatherUpdate() {}
}
