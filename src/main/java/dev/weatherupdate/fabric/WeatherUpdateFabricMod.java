package dev.weatherupdate.fabric;

import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.server.ServerWeather;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Common entrypoint (server + shared). Registers networking payload
 * codecs and drives the simulation on the server.
 */
public final class WeatherUpdateFabricMod implements ModInitializer {

    @Override
    public void onInitialize() {
        WeatherUpdateFabricContent.register();
        WeatherUpdateFabricNetwork.registerCommon();

        // Tick the simulation at the end of each world tick, for worlds that have weather.
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            if (!ServerWeather.hasWeather(level)) {
                return;
            }
            // tick may return null; only a non-null result is broadcast, and then to every player
            // in this level.
            StormSyncPayload sync = ServerWeather.get(level).tick(level);
            if (sync != null) {
                for (class_3222 player : level.method_18456()) {
                    ServerPlayNetworking.send(player, sync);
                }
            }
        });

        // Hand joining players a fresh snapshot so their atmosphere is correct.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Joining players in a level that is not a class_3218, or that has no weather, get no
            // snapshot.
            if (handler.field_14140.method_37908() instanceof class_3218 level
                    && ServerWeather.hasWeather(level)) {
                ServerPlayNetworking.send(handler.field_14140, ServerWeather.get(level).snapshot());
            }
        });

        // Every per-level simulation is forgotten when the server stops, so none outlives the
        // server run it belongs to.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerWeather.forgetAll());
    }
}
