// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageTypes.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    static final ResourceKey<DamageType> LIGHTNING_BOLT = null;
}
