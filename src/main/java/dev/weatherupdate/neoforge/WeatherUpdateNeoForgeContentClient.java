package dev.weatherupdate.neoforge;

import dev.weatherupdate.almanac.AlmanacTableRenderer;
import dev.weatherupdate.client.IronBellRenderer;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registers the almanac table, iron bell and thrown bottle renderers with NeoForge's entity renderer event.
 */
@EventBusSubscriber(modid = "weatherupdate", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WeatherUpdateNeoForgeContentClient {
  private WeatherUpdateNeoForgeContentClient() {}

  /**
   * Subscribed only on the client dist, so renderer classes are never loaded on a dedicated
   * server. Renderer registration follows content registration, so the type getters resolve.
   */
  @SubscribeEvent
  public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerBlockEntityRenderer(WeatherUpdateNeoForgeContent.blockEntityType(), AlmanacTableRenderer::new);
    event.registerBlockEntityRenderer(WeatherUpdateNeoForgeContent.ironBellType(), IronBellRenderer::new);
    // The thrown bottle is drawn as its item.
    event.registerEntityRenderer(WeatherUpdateNeoForgeContent.thrownLightningType(), ThrownItemRenderer::new);
  }
}
