// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.core.registries.Registries.
package net.minecraft;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;

public class class_7924 extends Registries {
    /** {@code MOB_EFFECT}. */
    public static final ResourceKey<Registry<MobEffect>> field_41208 = MOB_EFFECT;
}
