package dev.weatherupdate.neoforge;

import dev.weatherupdate.net.StormSyncPayload;
import dev.weatherupdate.server.ServerWeather;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives the server weather simulation: ticks each level that has weather, syncs players on join, dimension change
 * and respawn, and drops a level's state on unload.
 */
@EventBusSubscriber(modid = "weatherupdate")
public final class WeatherUpdateNeoForgeServer {
  private WeatherUpdateNeoForgeServer() {}

  @SubscribeEvent
  public static void onLevelTick(LevelTickEvent.Post event) {
    // Level ticks also fire for client levels; only server levels that report weather are
    // simulated.
    if (!(event.getLevel() instanceof ServerLevel level) || !ServerWeather.hasWeather(level)) {
      return;
    }
    StormSyncPayload payload = ServerWeather.get(level).tick(level);
    // A null payload means this tick produced nothing to send.
    if (payload == null) {
      return;
    }
    // Weather is per level, so only players in this level receive its update.
    for (ServerPlayer player : level.players()) {
      PacketDistributor.sendToPlayer(player, payload);
    }
  }

  // A joining player gets the authoritative snapshot straight away.
  @SubscribeEvent
  public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
    sendSnapshot(event.getEntity());
  }

  // Re-send for the new level after a dimension change.
  @SubscribeEvent
  public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    sendSnapshot(event.getEntity());
  }

  /**
   * A respawn can put the player in a different level, so the snapshot is sent again.
   */
  @SubscribeEvent
  public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
    sendSnapshot(event.getEntity());
  }

  // Drop a level's cached weather when it unloads.
  @SubscribeEvent
  public static void onLevelUnload(LevelEvent.Unload event) {
    // Only server levels hold simulation state.
    if (event.getLevel() instanceof ServerLevel level) {
      ServerWeather.forget(level);
    }
  }

  /**
   * Nothing is sent when the entity is not a server player or its level has no weather.
   */
  private static void sendSnapshot(Player playerObject) {
    if (playerObject instanceof ServerPlayer player
        && player.level() instanceof ServerLevel level
        && ServerWeather.hasWeather(level)) {
      PacketDistributor.sendToPlayer(player, ServerWeather.get(level).snapshot());
    }
  }
}
