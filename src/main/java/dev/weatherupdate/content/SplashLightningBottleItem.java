package dev.weatherupdate.content;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The splash lightning bottle: using it throws a {@link ThrownLightningBottle}, thrown like a
 * splash potion.
 */
public class SplashLightningBottleItem extends Item {
    /** Whether thrown bottles leave a shocking cloud instead of striking. */
    private final boolean lingering;

    public SplashLightningBottleItem(Item.Properties properties) {
        this(properties, false);
    }

    protected SplashLightningBottleItem(Item.Properties properties, boolean lingering) {
        super(properties);
        this.lingering = lingering;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The projectile exists only on the server. It carries the thrown item, so it renders as it.
        if (!level.isClientSide) {
            ThrownLightningBottle bottle = new ThrownLightningBottle(level, player);
            bottle.setItem(stack);
            bottle.setLingering(lingering);
            bottle.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.5F, 1.0F);
            level.addFreshEntity(bottle);
        }
        // One bottle is used up, except in creative mode.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
