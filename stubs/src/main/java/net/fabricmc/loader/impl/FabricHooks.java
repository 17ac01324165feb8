// Stand-in for Fabric API's hooks into Minecraft (its mixins): fires Fabric's events and reads its registries
// where the game calls them.
package net.fabricmc.loader.impl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_4184;
import net.minecraft.class_9779;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Console;
import standin.game.Hooks;

public final class FabricHooks extends Hooks {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricAPI");
    /** Shows a client command's feedback in the chat. */
    private static final FabricClientCommandSource SOURCE = Console::chat;
    private CommandDispatcher<FabricClientCommandSource> clientCommands;

    @Override
    public Map<String, String> builtinClientPacks() {
        Map<String, String> packs = new LinkedHashMap<>();
        for (ResourceManagerHelper.BuiltinPack pack : ResourceManagerHelper.BUILTIN_PACKS) {
            // Only each pack's id and path are passed on; the container, display name and
            // activation type are dropped here, while Fabric API uses them.
            packs.put(pack.id().toString(), "resourcepacks/" + pack.id().getPath() + "/");
        }
        return packs;
    }

    @Override
    public void clientResourcesReloaded(ResourceManager resources) {
        // Listeners run in registration order and only if synchronous, whereas Fabric API runs
        // every identifiable listener, ordered by their declared dependencies.
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners) {
            if (listener instanceof ResourceManagerReloadListener l) {
                l.onResourceManagerReload(resources);
            } else {
                LOGGER.warn("Skipped reload listener {}: only synchronous listeners are run", listener.getFabricId());
            }
        }
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void levelTickEnd(Level level) {
        if (level instanceof class_3218 serverLevel) ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(serverLevel);
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        // The sender handed over has no methods, unlike Fabric API's, which can send payloads to
        // that player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady((class_3244) player.connection, new PacketSender() { }, player.getServer());
    }

    @Override
    public void clientJoined(Minecraft minecraft) {
        clientCommands = new CommandDispatcher<>();
        // Listeners get null for the build context, where Fabric API passes the client's registry
        // context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
    }

    @Override
    public boolean clientCommand(String command) {
        return runClientCommand(clientCommands, command, SOURCE);
    }

    @Override
    public void clientTickEnd(Minecraft minecraft) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick((class_310) minecraft);
    }

    @Override
    public void renderLevelAfterTranslucent(Minecraft minecraft, PoseStack poseStack) {
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(poseStack,
                (class_4184) minecraft.gameRenderer.getMainCamera(), (class_9779) minecraft.getTimer()));
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> payloadCodec(ResourceLocation id, boolean toClient) {
        var codecs = (toClient ? PayloadTypeRegistry.playS2C() : PayloadTypeRegistry.playC2S()).codecs;
        for (var entry : codecs.entrySet()) if (entry.getKey().id().equals(id)) return entry.getValue();
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void payloadToServer(ServerPlayer player, CustomPacketPayload payload) {
        var handler = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ServerPlayNetworking.RECEIVERS.get(payload.type());
        if (handler == null) LOGGER.warn("No server receiver for {}", payload.type().id());
        else handler.receive(payload, () -> (class_3222) player);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void payloadToClient(Minecraft minecraft, CustomPacketPayload payload) {
        var handler = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.RECEIVERS.get(payload.type());
        if (handler == null) LOGGER.warn("No client receiver for {}", payload.type().id());
        else handler.receive(payload, () -> (class_310) minecraft);
    }
}
