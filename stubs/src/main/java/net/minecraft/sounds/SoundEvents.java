// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = null;
    public static final SoundEvent ALLAY_ITEM_GIVEN = null;
    public static final SoundEvent ALLAY_ITEM_TAKEN = null;
    public static final SoundEvent BELL_BLOCK = null;
    public static final SoundEvent FIRE_EXTINGUISH = null;
    public static final SoundEvent GUARDIAN_ATTACK = null;
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = null;
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = null;
    public static final SoundEvent WOODEN_DOOR_OPEN = null;
    public static final SoundEvent ELYTRA_FLYING = null;
    public static final SoundEvent STONE_HIT = null;
    public static final Holder.Reference<SoundEvent> AMBIENT_CAVE = null;
}
