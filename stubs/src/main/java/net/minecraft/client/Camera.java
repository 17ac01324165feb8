// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Where a frame is seen from: the camera entity's eyes, looking where it looks. */
public class Camera {
    /** A standing player's eye height; the camera entity here is the player. */
    private static final double EYE_HEIGHT = 1.62;
    private boolean initialized;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** Moves the camera to the entity, first person. */
    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.position = new Vec3(entity.getX(), entity.getY() + EYE_HEIGHT, entity.getZ());
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * (float) (Math.PI / 180.0), -entity.getXRot() * (float) (Math.PI / 180.0), 0.0F);
    }

    public boolean isInitialized() { return initialized; }
    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }

    /** The stand-in world has no fluids, so the camera is never in one. */
    public FogType getFluidInCamera() { return FogType.NONE; }
}
