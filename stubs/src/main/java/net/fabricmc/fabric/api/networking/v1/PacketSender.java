// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender.
package net.fabricmc.fabric.api.networking.v1;

/** Handed to connection callbacks; the mod calls nothing on it. */
public interface PacketSender {
}
