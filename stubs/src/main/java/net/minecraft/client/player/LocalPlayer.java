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

    /** A tick of the player (it moves by its motion), then its position goes to the server. */
    @Override
    public void tick() {
        super.tick();
        connection.server().movePlayer(position(), getDeltaMovement(), onGround());
    }

    /** Closes the open menu here and on the server, and the screen. */
    @Override
    public void closeContainer() {
        connection.server().closeContainer();
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
