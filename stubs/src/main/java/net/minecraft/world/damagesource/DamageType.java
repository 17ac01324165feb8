// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageType.
package net.minecraft.world.damagesource;

/** A damage type as its data file gives it: the death message id and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
}
