// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
    }
}
