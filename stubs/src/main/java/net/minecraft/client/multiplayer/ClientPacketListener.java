// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public void sendCommand(String command) {}
}
