// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.effect.MobEffect.
package net.minecraft;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class class_1291 extends MobEffect {
    protected class_1291(MobEffectCategory category, int color) {
        super(category, color);
    }
}
