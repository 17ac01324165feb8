// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The game's server play connections are of this class. */
public class class_3244 extends ServerGamePacketListenerImpl {
    /** {@code player} (a {@link class_3222}, as every server player is). */
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, ServerPlayer player) {
        super(server, player);
        field_14140 = (class_3222) player;
    }
}
