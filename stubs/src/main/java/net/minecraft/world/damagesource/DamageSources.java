// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) { return null; }
}
