// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = null;
    public static final EntityType<Allay> ALLAY = null;
    public static final EntityType<?> COW = null;
    public T create(Level level) { return null; }

    public static class Builder<T extends Entity> {
        public static <T extends Entity> EntityType.Builder<T> of(EntityType.EntityFactory<T> factory, MobCategory category) { return null; }
        public EntityType.Builder<T> sized(float width, float height) { return null; }
        public EntityType.Builder<T> clientTrackingRange(int range) { return null; }
        public EntityType.Builder<T> updateInterval(int interval) { return null; }
        public EntityType<T> build(String id) { return null; }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
