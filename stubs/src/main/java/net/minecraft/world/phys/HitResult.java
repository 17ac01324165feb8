// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.HitResult.
package net.minecraft.world.phys;

/**
 * Has no getType, unlike vanilla.
 */
public abstract class HitResult {
    protected final Vec3 location;
    protected HitResult(Vec3 location) {
        this.location = location;
    }
    public Vec3 getLocation() { return location; }
}
