// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer.
package net.minecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/** The game's local player is of this class. */
public class class_746 extends LocalPlayer {
    public class_746(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(minecraft, level, connection);
    }

    /** {@code position()}. */
    public class_243 method_19538() {
        return class_243.of(position());
    }
}
