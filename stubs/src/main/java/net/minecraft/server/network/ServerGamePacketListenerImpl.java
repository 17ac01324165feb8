// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A player's connection on the server side: packets sent to it are logged and handed to the link the game sets. */
public class ServerGamePacketListenerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerGamePacketListenerImpl");
    private final MinecraftServer server;
    public ServerPlayer player;
    private Consumer<Packet<?>> link = packet -> {};

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public MinecraftServer getServer() { return server; }
    /** Where sent packets go (the client's side of the connection). */
    public void setLink(Consumer<Packet<?>> link) { this.link = link; }

    public void send(Packet<?> packet) {
        LOGGER.debug("to {}: {}", player, packet);
        link.accept(packet);
    }
}
