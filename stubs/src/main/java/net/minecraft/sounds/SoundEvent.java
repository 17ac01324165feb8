// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent.
package net.minecraft.sounds;

public class SoundEvent {
}
