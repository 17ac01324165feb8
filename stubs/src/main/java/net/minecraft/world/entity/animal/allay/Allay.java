// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.allay.Allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;

public class Allay extends LivingEntity {
    public Brain<Allay> getBrain() { return null; }
    public PathNavigation getNavigation() { return null; }
    public void tick() {}
    public InteractionResult mobInteract(Player player, InteractionHand hand) { return null; }
    public void dropEquipment() {}
}
