// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.game.Connection;

/** The client's end of the connection to the server. */
public class ClientPacketListener {
    /** What each serverbound packet does on the server for this player: the in-process connection's other end. */
    public interface ServerEnd {
        void command(String command);
        InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit);
        InteractionResult interact(Entity target, InteractionHand hand);
        void closeContainer();
        /** The player's position, motion and footing after its client tick (the move packet). */
        void movePlayer(Vec3 position, Vec3 motion, boolean onGround);
    }

    private final ServerEnd server;

    public ClientPacketListener(ServerEnd server) { this.server = server; }

    public ServerEnd server() { return server; }

    /** The server set an entity's motion (a push, a knock): the client's copy of it takes that motion. */
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(packet.getId());
        if (entity != null) entity.setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    /** Sends a command, typed without its slash, to the server. */
    public void sendCommand(String command) {
        if (!Connection.clientCommand(command)) server.command(command);
    }
}
