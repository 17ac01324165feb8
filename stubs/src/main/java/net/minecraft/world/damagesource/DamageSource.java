// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** One hit's cause: its damage type and the entity behind it (may be null). */
public class DamageSource {
    /**
     * Keeps no direct entity or position. Vanilla also tracks the direct entity and the source
     * position.
     */
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public Entity getEntity() { return causingEntity; }
    public String getMsgId() { return type.value().msgId(); }
    public boolean is(ResourceKey<DamageType> key) { return type instanceof Holder.Reference<DamageType> ref && ref.key() == key; }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
