package dev.weatherupdate.neoforge;

import dev.weatherupdate.WeatherUpdate;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** NeoForge entrypoint. */
@Mod("weatherupdate")
public final class WeatherUpdateNeoForge {

    /**
     * NeoForge builds this once at mod load and passes in the mod event bus, where content must be
     * registered.
     */
    public WeatherUpdateNeoForge(IEventBus modBus) {
        WeatherUpdate.LOGGER.info("{} loading", WeatherUpdate.MOD_NAME);
        // Register this mod's content on the mod bus.
        WeatherUpdateNeoForgeContent.register(modBus);
    }
}
