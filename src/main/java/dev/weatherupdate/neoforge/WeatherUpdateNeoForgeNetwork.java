/*
 * Registers two payload handlers under one protocol version and runs both on the main game thread
 * through enqueueWork. Server-to-client storm sync payloads are passed unchanged to NetworkBridge.
 * Client-to-server weather commands are dropped unless the sender is a server player in a server
 * level. A sender without operator level 2 gets a refusal message. Otherwise the command is
 * applied to that level's ServerWeather, the result text is sent back, and a fresh snapshot goes
 * to the sender alone.
 */
package dev.weatherupdate.neoforge;

import dev.weatherupdate.net.NetworkBridge;
import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.net.WeatherCommandPayload;
import dev.weatherupdate.server.ServerWeather;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the NeoForge payload channels and bridges network traffic into the platform-common code.
 */
@EventBusSubscriber(modid = "weatherupdate", bus = EventBusSubscriber.Bus.MOD)
public final class WeatherUpdateNeoForgeNetwork {
  /**
   * Handed to the registrar, which NeoForge uses to check that client and server channels match.
   */
  private static final String PROTOCOL_VERSION = "1";

  private WeatherUpdateNeoForgeNetwork() {}

  @SubscribeEvent
  public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
    PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
    registrar.playToClient(StormSyncPayload.TYPE, StormSyncPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> NetworkBridge.deliverSync(payload)));
    registrar.playToServer(WeatherCommandPayload.TYPE, WeatherCommandPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> {
          // A non-server sender or level ends the handler silently, with no reply.
          if (!(context.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
          }
          if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("You do not have permission to change the weather."));
            return;
          }
          // Apply, report, then re-sync so the change shows at once.
          ServerWeather weather = ServerWeather.get(level);
          String result = weather.applyCommand(payload);
          // An empty result string means there is nothing to report, so no chat message is sent.
          if (!result.isEmpty()) {
            player.sendSystemMessage(Component.literal(result));
          }
          // The snapshot goes only to the commanding player.
          PacketDistributor.sendToPlayer(player, weather.snapshot());
        }));
  }
}
