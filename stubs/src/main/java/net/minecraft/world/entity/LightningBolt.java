// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LightningBolt.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
