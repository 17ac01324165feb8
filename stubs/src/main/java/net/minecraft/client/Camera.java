// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    public boolean isInitialized() { return false; }
    public Vec3 getPosition() { return null; }
    public FogType getFluidInCamera() { return null; }
}
