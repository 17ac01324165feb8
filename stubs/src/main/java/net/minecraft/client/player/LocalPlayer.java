// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

/** The player at the keyboard, in the client's level. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Closes the open menu here and on the server, and the screen. */
    @Override
    public void closeContainer() {
        connection.server().closeContainer();
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
