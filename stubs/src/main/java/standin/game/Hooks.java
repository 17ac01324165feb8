// Stand-in for the loaders' hooks into Minecraft (Fabric API's mixins, NeoForge's patches): the game calls
// these where a loader fires its events; the running loader installs its own.
package standin.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import org.slf4j.LoggerFactory;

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
    /** A dead player is back: {@code player} is the new one. */
    public void playerRespawned(ServerPlayer player) { }
    /** A level is unloaded: each server level when the server stops, the client's when it leaves it. */
    public void levelUnloaded(Level level) { }

    /** The client's world is ready: the loader builds its client command tree. */
    public void clientJoined(Minecraft minecraft) { }
    public void clientTickEnd(Minecraft minecraft) { }
    /** During the frame, after the translucent pass. */
    public void renderLevelAfterTranslucent(Minecraft minecraft, com.mojang.blaze3d.vertex.PoseStack poseStack) { }
    /** During the frame, after the weather pass. */
    public void renderLevelAfterWeather(Minecraft minecraft, com.mojang.blaze3d.vertex.PoseStack poseStack) { }
    /** The debug screen (F3) is built: the loader may add to its left lines. */
    public void debugText(java.util.ArrayList<String> left) { }

    /**
     * A command typed into chat (without its slash): true if the loader's client command tree knows its
     * root and ran it (then it never reaches the server).
     */
    public boolean clientCommand(String command) throws CommandSyntaxException { return false; }

    /** Runs a command on a loader's client command tree if it knows the root; its errors go to the chat. */
    protected static <S> boolean runClientCommand(CommandDispatcher<S> commands, String command, S source) {
        if (commands == null || commands.getRoot().getChild(command.split(" ", 2)[0]) == null) return false;
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            Console.chat(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LoggerFactory.getLogger("ClientCommands").warn("Error while executing client-side command", e);
            Console.chat(Component.literal(String.valueOf(e.getMessage())));
        }
        return true;
    }

    /** The codec of a custom payload type in one direction, or null if no mod registered it. */
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> payloadCodec(ResourceLocation id, boolean toClient) {
        return null;
    }
    /** A decoded custom payload arrives at the server from a player. */
    public void payloadToServer(ServerPlayer player, CustomPacketPayload payload) { }
    /** A decoded custom payload arrives at the client. */
    public void payloadToClient(Minecraft minecraft, CustomPacketPayload payload) { }
}
