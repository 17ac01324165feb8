// Stand-in for the loaders' hooks into Minecraft (Fabric API's mixins, NeoForge's patches): the game calls
// these where a loader fires its events; the running loader installs its own.
package standin.game;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Hooks {
    private static Hooks current = new Hooks();

    public static Hooks get() { return current; }
    public static void set(Hooks hooks) { current = hooks; }

    /** The built-in resource packs the loader adds on top of the client's resources: id and class-path root. */
    public java.util.Map<String, String> builtinClientPacks() { return java.util.Map.of(); }
    /** After each client resource reload (the first one at start): the loader's reload listeners. */
    public void clientResourcesReloaded(ResourceManager resources) { }

    public void serverStarted(MinecraftServer server) { }
    public void serverStopped(MinecraftServer server) { }
    /** After a level's tick: every server level, and (NeoForge) the client's level. */
    public void levelTickEnd(Level level) { }
    /** A player has joined the server, after its connection is up. */
    public void playerJoined(ServerPlayer player) { }
    /** A player has moved to another level. */
    public void playerChangedDimension(ServerPlayer player, ServerLevel from) { }

    /** A creative tab is built: the items the loader's events add to it, in order. */
    public List<ItemLike> creativeTabEntries(ResourceKey<CreativeModeTab> tab) {
        return List.of();
    }
    /** The client's world is ready: the loader builds its client command tree. */
    public void clientJoined(Minecraft minecraft) { }
    public void clientTickEnd(Minecraft minecraft) { }
    /** During the frame, after the translucent pass. */
    public void renderLevelAfterTranslucent(Minecraft minecraft, com.mojang.blaze3d.vertex.PoseStack poseStack) { }

    /**
     * A command typed into chat (without its slash): true if the loader's client command tree knows its
     * root and ran it (then it never reaches the server).
     */
    public boolean clientCommand(String command) throws CommandSyntaxException { return false; }

    /** The codec of a custom payload type in one direction, or null if no mod registered it. */
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> payloadCodec(ResourceLocation id, boolean toClient) {
        return null;
    }
    /** A decoded custom payload arrives at the server from a player. */
    public void payloadToServer(ServerPlayer player, CustomPacketPayload payload) { }
    /** A decoded custom payload arrives at the client. */
    public void payloadToClient(Minecraft minecraft, CustomPacketPayload payload) { }
}
