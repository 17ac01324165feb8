// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.Registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Registries {
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = null;
    public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPE = null;
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = null;
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = null;
}
