// Stand-in for NeoForge's patches into Minecraft (its common and client hooks): fires NeoForge's game-bus events
// and reads what the mods registered on their buses where the game calls them.
package net.neoforged.neoforge.common;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Console;
import standin.game.Hooks;

public final class NeoForgeHooks extends Hooks {
    private static final Logger LOGGER = LoggerFactory.getLogger("NeoForge");
    /** The client command source: its feedback goes to the chat. */
    private static final CommandSourceStack SOURCE = new CommandSourceStack(Console::chat, Vec3.ZERO, null, 0, null, null);
    /** What the mods registered while loading (filled by FML before the game starts). */
    public final List<PayloadRegistrar> registrars = new ArrayList<>();
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    public final List<AddPackFindersEvent.BuiltInPack> clientPacks = new ArrayList<>();
    private CommandDispatcher<CommandSourceStack> clientCommands;

    @Override
    public Map<String, String> builtinClientPacks() {
        Map<String, String> packs = new LinkedHashMap<>();
        for (AddPackFindersEvent.BuiltInPack pack : clientPacks) packs.put(pack.location().toString(), pack.location().getPath() + "/");
        return packs;
    }

    @Override
    public void clientResourcesReloaded(ResourceManager resources) {
        for (ResourceManagerReloadListener listener : reloadListeners) listener.onResourceManagerReload(resources);
    }

    @Override
    public void levelTickEnd(Level level) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerChangedDimension(ServerPlayer player, ServerLevel from) {
        // Drops from. NeoForge's PlayerChangedDimensionEvent also carries the keys of the level
        // left and the level entered.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    @Override
    public void playerRespawned(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    @Override
    public void levelUnloaded(Level level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    @Override
    public void clientJoined(Minecraft minecraft) {
        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    @Override
    public boolean clientCommand(String command) {
        return runClientCommand(clientCommands, command, SOURCE);
    }

    @Override
    public void clientTickEnd(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void renderLevelAfterTranslucent(Minecraft minecraft, PoseStack poseStack) {
        renderLevelStage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, minecraft, poseStack);
    }

    @Override
    public void renderLevelAfterWeather(Minecraft minecraft, PoseStack poseStack) {
        renderLevelStage(RenderLevelStageEvent.Stage.AFTER_WEATHER, minecraft, poseStack);
    }

    /**
     * Only two stages reach the bus from this class. NeoForge posts the event at every stage of
     * the frame.
     */
    private static void renderLevelStage(RenderLevelStageEvent.Stage stage, Minecraft minecraft, PoseStack poseStack) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, minecraft.gameRenderer.getMainCamera(), minecraft.getTimer()));
    }

    @Override
    public void debugText(ArrayList<String> left) {
        NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left));
    }

    /** The channel of a payload type in one direction, or null. */
    private PayloadRegistrar.Channel<?> channel(ResourceLocation id, boolean toClient) {
        for (PayloadRegistrar registrar : registrars) {
            for (var entry : (toClient ? registrar.toClient : registrar.toServer).entrySet()) {
                if (entry.getKey().id().equals(id)) return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> payloadCodec(ResourceLocation id, boolean toClient) {
        PayloadRegistrar.Channel<?> channel = channel(id, toClient);
        return channel == null ? null : channel.codec();
    }

    @Override
    public void payloadToServer(ServerPlayer player, CustomPacketPayload payload) {
        handle(payload, false, player);
    }

    @Override
    public void payloadToClient(Minecraft minecraft, CustomPacketPayload payload) {
        handle(payload, true, minecraft.player);
    }

    /** Hands a received payload to its handler; the receiving player is the context's. */
    @SuppressWarnings("unchecked")
    private void handle(CustomPacketPayload payload, boolean toClient, Player player) {
        var channel = (PayloadRegistrar.Channel<CustomPacketPayload>) channel(payload.type().id(), toClient);
        if (channel == null) {
            LOGGER.warn("No {} handler for {}", toClient ? "client" : "server", payload.type().id());
            return;
        }
        channel.handler().handle(payload, new IPayloadContext() {
            /** The connection hands payloads over on the main thread, so the work runs there at once. */
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }
}
