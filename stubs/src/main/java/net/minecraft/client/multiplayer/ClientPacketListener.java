// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import standin.game.Connection;

/** The client's end of the connection to the server. */
public class ClientPacketListener {
    /** What each serverbound packet does on the server for this player: the in-process connection's other end. */
    public interface ServerEnd {
        void command(String command);
        InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit);
        InteractionResult interact(Entity target, InteractionHand hand);
        void closeContainer();
        /** The hotbar slot the player now holds. */
        void setCarriedItem(int slot);
    }

    private final ServerEnd server;

    public ClientPacketListener(ServerEnd server) { this.server = server; }

    public ServerEnd server() { return server; }

    /** Sends a command, typed without its slash, to the server. */
    public void sendCommand(String command) {
        if (!Connection.clientCommand(command)) server.command(command);
    }
}
