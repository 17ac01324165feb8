// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.entity.EntityType.
package net.minecraft;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class class_1299<T extends Entity> extends EntityType<T> {
    public class_1299(EntityType.EntityFactory<T> factory, MobCategory category, float width, float height,
            int clientTrackingRange, int updateInterval) {
        super(factory, category, width, height, clientTrackingRange, updateInterval);
    }

    /** {@code EntityType.Builder}. */
    public static class class_1300<T extends Entity> extends EntityType.Builder<T> {
        private final EntityType.EntityFactory<T> factory;

        protected class_1300(EntityType.EntityFactory<T> factory, MobCategory category) {
            super(factory, category);
            this.factory = factory;
        }

        /** {@code of(EntityFactory, MobCategory)}. */
        public static <T extends Entity> class_1300<T> method_5903(class_4049<T> factory, MobCategory category) {
            return new class_1300<>(factory, category);
        }

        /** {@code sized(float, float)}. */
        public class_1300<T> method_17687(float width, float height) {
            sized(width, height);
            return this;
        }

        /** {@code clientTrackingRange(int)}. */
        public class_1300<T> method_27299(int range) {
            clientTrackingRange(range);
            return this;
        }

        /** {@code updateInterval(int)}. */
        public class_1300<T> method_27300(int interval) {
            updateInterval(interval);
            return this;
        }

        /** {@code build(String)}, as the intermediary class. */
        public class_1299<T> method_5905(String id) {
            EntityType<T> t = build(id);
            return new class_1299<>(factory, t.getCategory(), t.getWidth(), t.getHeight(), t.clientTrackingRange(), t.updateInterval());
        }
    }

    /**
     * {@code EntityType.EntityFactory}, taking a raw type: the Fabric code passes an inexact constructor
     * reference at the head of a builder chain, where the entity type argument cannot be inferred.
     */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface class_4049<T extends Entity> extends EntityType.EntityFactory<T> {
        @Override
        T create(EntityType type, Level level);
    }
}
