package dev.weatherupdate.neoforge;

import dev.weatherupdate.WeatherUpdate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the vanilla cloud fix pack with NeoForge's pack finder. Client-side, since a resource pack only exists
 * on the client.
 */
@EventBusSubscriber(modid = "weatherupdate", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WeatherUpdateNeoForgePacks {
  private static final String SODIUM = "sodium";
  /**
   * Path of the pack inside this mod's own resources.
   */
  private static final String PACK_PATH = "resourcepacks/vanilla_cloud_fix";

  private WeatherUpdateNeoForgePacks() {}

  /**
   * TOP gives the pack the highest priority, so its cloud shader wins over vanilla and any pack
   * below it.
   */
  @SubscribeEvent
  public static void onAddPackFinders(AddPackFindersEvent event) {
    // The event also fires for server data packs, which must not receive a resource pack.
    if (event.getPackType() != PackType.CLIENT_RESOURCES) {
      return;
    }
    // Sodium renders clouds itself, so the shader pack is skipped.
    if (ModList.get().isLoaded(SODIUM)) {
      WeatherUpdate.LOGGER.info("Sodium present; skipping the vanilla cloud shader pack (Sodium renders clouds itself)");
      return;
    }
    // Register the cloud shader as an always-active built-in pack.
    event.addPackFinders(
        ResourceLocation.fromNamespaceAndPath("weatherupdate", PACK_PATH),
        PackType.CLIENT_RESOURCES,
        Component.literal("Weather Update cloud shader"),
        PackSource.BUILT_IN,
        true,
        Pack.Position.TOP
    );
  }
}
