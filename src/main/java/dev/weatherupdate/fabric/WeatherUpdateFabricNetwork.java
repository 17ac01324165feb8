/*
 * Registers the storm sync and weather command payload types with their codecs, then wires both
 * ends of the exchange. On the server, a received command is dropped unless the sender's world has
 * weather, refused with a chat message unless the sender passes method_5687(2), and otherwise
 * applied to that world's ServerWeather. On the client, sync payloads go to NetworkBridge, and
 * NetworkBridge is given ClientPlayNetworking::send for outgoing commands. registerClient
 * registers a receiver for StormSyncPayload.TYPE, which Fabric only accepts once registerCommon
 * has registered that type.
 */
package dev.weatherupdate.fabric;

import dev.weatherupdate.net.NetworkBridge;
import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.net.WeatherCommandPayload;
import dev.weatherupdate.server.ServerWeather;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Registers the storm sync and weather command payloads, the server-side
 * receiver for weather commands, and the client-side receiver and sender
 * via {@link NetworkBridge}.
 */
public final class WeatherUpdateFabricNetwork {
    private WeatherUpdateFabricNetwork() {}

    public static void registerCommon() {
        // S2C: storm state sync; C2S: weather commands.
        PayloadTypeRegistry.playS2C().register(StormSyncPayload.TYPE, StormSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(WeatherCommandPayload.TYPE, WeatherCommandPayload.STREAM_CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                WeatherCommandPayload.TYPE,
                (payload, context) -> {
                    class_3222 player = context.player();
                    // Commands from a world without weather are ignored with no reply and no
                    // snapshot.
                    if (!(player.method_37908() instanceof class_3218 level)
                            || !ServerWeather.hasWeather(level)) {
                        return;
                    }
                    if (!player.method_5687(2)) {
                        player.method_43496(
                                class_2561.method_43470("You do not have permission to change the weather."));
                        return;
                    }
                    ServerWeather sim = ServerWeather.get(level);
                    // applyCommand gets the payload only after both checks above pass, so a
                    // refused command never changes state.
                    String message = sim.applyCommand(payload);
                    // An empty message means there is nothing to report, so no chat line is sent,
                    // but the snapshot below still goes out.
                    if (!message.isEmpty()) {
                        player.method_43496(class_2561.method_43470(message));
                    }
                    // Echo the new state back to the sender.
                    ServerPlayNetworking.send(player, sim.snapshot());
                });
    }

    /** Client-only: receiver + sender registration. */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                StormSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> NetworkBridge.deliverSync(payload)));
        // Commands sent through NetworkBridge from the client now travel as C2S payloads to the
        // receiver in registerCommon.
        NetworkBridge.commandSender(ClientPlayNetworking::send);
    }
}
