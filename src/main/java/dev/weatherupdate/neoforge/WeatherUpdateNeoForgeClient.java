/*
 * Wires the weather client into NeoForge's client lifecycle. The client is created lazily on the
 * first client resource reload and kept in one static field. Every event handler checks that field
 * for null, so ticking, tornado rendering and debug text do nothing until that first reload has
 * run. The constructor also gives the command class a supplier that reads the same field, and it
 * routes command payloads to the server.
 */
package dev.weatherupdate.neoforge;

import dev.weatherupdate.client.TornadoRenderer;
import dev.weatherupdate.client.WeatherUpdateClient;
import dev.weatherupdate.net.NetworkBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-only NeoForge integration: creates the client on resource reload, ticks it, renders
 * tornadoes and adds debug lines.
 */
@Mod(value = "weatherupdate", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "weatherupdate", value = Dist.CLIENT)
public final class WeatherUpdateNeoForgeClient {

    /**
     * Null until reload first runs; the command class reads it through the supplier passed to
     * bind.
     */
    private static WeatherUpdateClient client;

    public WeatherUpdateNeoForgeClient(IEventBus modBus) {
        modBus.addListener(WeatherUpdateNeoForgeClient::onRegisterReloadListeners);
        // Passes a supplier rather than the value, because client is still null here and is only
        // set on a later reload.
        WeatherUpdateNeoForgeCommands.bind(() -> client);
        // Command requests travel to the server as a payload.
        NetworkBridge.commandSender(payload -> PacketDistributor.sendToServer(payload));
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(
                (ResourceManagerReloadListener) WeatherUpdateNeoForgeClient::reload);
    }

    /**
     * Runs on every client resource reload; the null check means one client is created and later
     * reloads reuse it.
     */
    private static void reload(ResourceManager manager) {
        if (client == null) {
            client = WeatherUpdateClient.create(FMLPaths.CONFIGDIR.get());
        }
        client.onResourceReload(manager);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (client == null) {
            return;
        }
        // The event fires once per render stage, so without this filter tornadoes would be drawn
        // several times each frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        TornadoRenderer.render(
                event.getPoseStack(),
                Minecraft.getInstance().renderBuffers().bufferSource(),
                event.getCamera().getPosition(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    @SubscribeEvent
    public static void onDebugText(CustomizeGuiOverlayEvent.DebugText event) {
        if (client != null) {
            event.getLeft().addAll(client.debugLines());
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (client != null) {
            client.tick();
        }
    }
}
