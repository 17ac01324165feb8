// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.phys.Vec3.
package net.minecraft;

import net.minecraft.world.phys.Vec3;

public class class_243 extends Vec3 {
    /** {@code x}. */
    public final double field_1352;
    /** {@code z}. */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        super(x, y, z);
        field_1352 = x;
        field_1350 = z;
    }

    /** The same position as an intermediary value (the game's own Vec3s are Mojang ones). */
    static class_243 of(Vec3 v) {
        return v == null || v instanceof class_243 ? (class_243) v : new class_243(v.x, v.y, v.z);
    }
}
