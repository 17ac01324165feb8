// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Cow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A cow as a plain living entity (no AI), so /summon can make one. */
public class Cow extends LivingEntity {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    /** The real cow's max health. */
    @Override public float getMaxHealth() { return 10.0F; }
}
