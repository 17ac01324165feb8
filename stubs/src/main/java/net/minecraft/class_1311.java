// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.entity.MobCategory (an enum: holds the constants read).
package net.minecraft;

import net.minecraft.world.entity.MobCategory;

public final class class_1311 {
    /** {@code MISC}. */
    public static final MobCategory field_17715 = MobCategory.MISC;

    private class_1311() {}
}
