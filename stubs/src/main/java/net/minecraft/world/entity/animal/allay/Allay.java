// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.allay.Allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A flying mob that holds one item: a player gives it one and takes it back by hand (no AI or dancing). */
public class Allay extends LivingEntity {
    /**
     * Unlike the real allay, this one keeps no picked-up inventory besides its hand, so nothing
     * else is thrown out when the item is taken or on death.
     */
    private final Brain<Allay> brain = new Brain<>();
    private final PathNavigation navigation = new PathNavigation();

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    @Override public Brain<Allay> getBrain() { return brain; }
    public PathNavigation getNavigation() { return navigation; }

    @Override
    public void tick() {
        super.tick();
    }

    /** Flies: no gravity, and the real air drag of 0.91. */
    @Override
    protected void travel() {
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack offered = player.getItemInHand(hand);
        ItemStack held = getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty() && !offered.isEmpty()) {
            setItemInHand(InteractionHand.MAIN_HAND, offered.copyWithCount(1));
            if (!player.getAbilities().instabuild) offered.shrink(1);
            level().playSound(player, this, SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.NEUTRAL, 2.0F, 1.0F);
            brain.setMemory(MemoryModuleType.LIKED_PLAYER, player.getUUID());
            return InteractionResult.SUCCESS;
        }
        if (!held.isEmpty() && hand == InteractionHand.MAIN_HAND && offered.isEmpty()) {
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            level().playSound(player, this, SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.NEUTRAL, 2.0F, 1.0F);
            swing(InteractionHand.MAIN_HAND);
            brain.eraseMemory(MemoryModuleType.LIKED_PLAYER);
            player.getInventory().add(held);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** On death: the held item drops. */
    @Override
    public void dropEquipment() {
        ItemStack held = getItemInHand(InteractionHand.MAIN_HAND);
        // A held item with curse of vanishing still drops here, while the real allay does not drop
        // it.
        if (!held.isEmpty()) {
            spawnAtLocation(held);
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
