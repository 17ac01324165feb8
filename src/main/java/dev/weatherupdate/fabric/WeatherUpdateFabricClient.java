package dev.weatherupdate.fabric;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.client.TornadoRenderer;
import dev.weatherupdate.client.WeatherUpdateClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class WeatherUpdateFabricClient implements ClientModInitializer {

    /** A concrete id for the resource-reload listener. */
    private static final class_2960 RELOAD_ID = class_2960.method_60655("weatherupdate", "clouds");

    /** The client package, created once on the first resource reload. */
    private static WeatherUpdateClient client;

    /**
     * Registers the always-enabled built-in resource pack that overrides vanilla's cloud shaders.
     * Skipped when Sodium is present, since Sodium renders clouds itself.
     */
    private static void registerCloudShaderPack() {
        // With Sodium loaded the pack is never registered, so the replacement cloud shaders only
        // apply without Sodium.
        if (FabricLoader.getInstance().isModLoaded("sodium")) {
            WeatherUpdate.LOGGER.info("Sodium present; skipping the vanilla cloud shader pack "
                    + "(Sodium renders clouds itself)");
            return;
        }
        // If no container is found for "weatherupdate", nothing is registered and nothing is
        // logged.
        FabricLoader.getInstance().getModContainer("weatherupdate").ifPresent(
                container -> ResourceManagerHelper.registerBuiltinResourcePack(
                        class_2960.method_60655("weatherupdate", "vanilla_cloud_fix"), container,
                        class_2561.method_43470("Weather Update cloud shader"),
                        ResourcePackActivationType.ALWAYS_ENABLED));
    }

    @Override
    public void onInitializeClient() {
        // Nothing here creates the client. It stays null until the first resource reload, so the
        // commands and tick hook below must tolerate null.
        registerCloudShaderPack();
        // Client-side content: the block-entity and entity renderers.
        WeatherUpdateFabricContentClient.register();
        // The /weatherupdate + /weather command trees are client-side. Registered before the client
        // exists, so they resolve it lazily through a supplier.
        WeatherUpdateFabricCommands.register(() -> client);
        // Client-side network handlers.
        WeatherUpdateFabricNetwork.registerClient();

        // Create the client once, the first time resources are loaded, and pass it every reload.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() { return RELOAD_ID; }

                    @Override
                    public void method_14491(class_3300 resources) {
                        // Only the first reload creates the client. Later reloads reuse the same
                        // instance and only pass it the new resources.
                        if (client == null) {
                            client = WeatherUpdateClient.create(
                                    FabricLoader.getInstance().getConfigDir());
                        }
                        client.onResourceReload(resources);
                    }
                });

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Ticks that arrive before the first resource reload are dropped rather than queued.
            if (client != null) client.tick();
        });

        // Draw tornadoes after the translucent pass.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx ->
                TornadoRenderer.render(ctx.matrixStack(),
                        class_310.method_1551().method_22940().method_23000(),
                        ctx.camera().method_19326(), ctx.tickCounter().method_60637(false)));
    }
}
