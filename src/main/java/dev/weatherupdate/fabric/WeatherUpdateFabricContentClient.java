package dev.weatherupdate.fabric;

import dev.weatherupdate.almanac.AlmanacRegistry;
import dev.weatherupdate.almanac.AlmanacTableRenderer;
import dev.weatherupdate.client.IronBellRenderer;
import dev.weatherupdate.content.IronBellRegistry;
import dev.weatherupdate.content.LightningBottles;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_953;

/**
 * Client-side rendering hooks for {@link WeatherUpdateFabricContent} — the almanac table's and
 * iron bell's block entity renderers and the lightning bottle's thrown-projectile entity renderer.
 */
public final class WeatherUpdateFabricContentClient {

    private WeatherUpdateFabricContentClient() {}

    /**
     * This reads the types stored by WeatherUpdateFabricContent.register. If that method has not
     * run yet, all three arguments are null.
     */
    public static void register() {
        BlockEntityRendererRegistry.register(AlmanacRegistry.BLOCK_ENTITY_TYPE, AlmanacTableRenderer::new);
        BlockEntityRendererRegistry.register(IronBellRegistry.BLOCK_ENTITY_TYPE, IronBellRenderer::new);
        EntityRendererRegistry.register(LightningBottles.THROWN_TYPE, class_953::new);
    }
}
