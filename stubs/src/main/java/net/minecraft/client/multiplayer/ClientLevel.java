// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public Vec3 getCloudColor(float partialTick) { return null; }
    public DimensionSpecialEffects effects() { return null; }
    public Iterable<Entity> entitiesForRendering() { return null; }
}
