// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    public ItemStack getItemInHand(InteractionHand hand) { return null; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {}
    public void swing(InteractionHand hand) {}
    public Brain<?> getBrain() { return null; }
    public ItemStack getMainHandItem() { return null; }
    public float getHealth() { return 0f; }
    public boolean hasEffect(Holder<MobEffect> effect) { return false; }
}
