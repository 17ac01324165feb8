package dev.weatherupdate.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The lightning bottles: item holders, the lightning strike and fizzle helpers, the brewing rule, and
 * charging empty glass bottles into Lightning-in-a-Bottle.
 */
public final class LightningBottles {
    public static final ResourceLocation BOTTLE_ID =
            ResourceLocation.fromNamespaceAndPath("weatherupdate", "lightning_in_a_bottle");
    public static final ResourceLocation SPLASH_ID =
            ResourceLocation.fromNamespaceAndPath("weatherupdate", "splash_lightning_in_a_bottle");

    /**
     * Chance, per splash impact, that it fizzles (smoke + crit puff, a hiss, no bolt) instead
     * of striking.
     */
    public static final float FIZZLE_CHANCE = 0.5F;

    public static Item BOTTLE;
    public static Item SPLASH;
    public static Item LINGERING;
    /** The thrown-lightning-bottle projectile type. */
    public static EntityType<ThrownLightningBottle> THROWN_TYPE;

    private LightningBottles() {}

    /** Strike a real vanilla {@link LightningBolt} at {@code at}. */
    public static void strike(ServerLevel level, Vec3 at) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // create may return null. In that case no bolt spawns and no error is raised.
        if (bolt == null) return;
        bolt.moveTo(at.x, at.y, at.z);
        level.addFreshEntity(bolt);
    }

    /** Strike a vanilla {@link LightningBolt} at {@code pos}. */
    public static void strike(ServerLevel level, BlockPos pos) {
        // Bottom-centre of the block. For example, (3, 64, -2) becomes (3.5, 64.0, -1.5), so the
        // bolt lands mid-block on its floor.
        strike(level, Vec3.atBottomCenterOf(pos));
    }

    /**
     * A fizzled strike: instead of a bolt it vents as smoke, sparks, and an extinguishing hiss, with no
     * damage, knockback, or fire.
     */
    public static void fizzle(Level level, Vec3 at) {
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.9F, 1.6F);
        // Particles are sent from the server only. sendParticles broadcasts them to nearby
        // clients.
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.2, at.z, 22, 0.25, 0.25, 0.25, 0.02);
            server.sendParticles(ParticleTypes.CRIT, at.x, at.y + 0.2, at.z, 12, 0.25, 0.25, 0.25, 0.06);
        }
    }

    /**
     * The brewing rule: a Lightning-in-a-Bottle brews into its splash version with gunpowder, and that
     * into its lingering version with dragon's breath. Returns {@code EMPTY} if neither applies.
     */
    public static ItemStack brew(ItemStack bottle, ItemStack ingredient) {
        // Until the items are assigned, no brewing rule matches.
        if (BOTTLE == null || SPLASH == null || LINGERING == null) return ItemStack.EMPTY;
        // The result is a fresh one-item stack. The input's count and data are not carried over.
        if (bottle.is(BOTTLE) && ingredient.is(Items.GUNPOWDER)) return new ItemStack(SPLASH);
        if (bottle.is(SPLASH) && ingredient.is(Items.DRAGON_BREATH)) return new ItemStack(LINGERING);
        return ItemStack.EMPTY;
    }

    /** True for an item that can sit in a brew slot as "the item being brewed" — a lightning bottle/splash. */
    public static boolean isBrewingInput(ItemStack stack) {
        // Lingering is left out because brew has no rule that takes it as input.
        return (BOTTLE != null && stack.is(BOTTLE)) || (SPLASH != null && stack.is(SPLASH));
    }

    /** True for an item {@link #chargeBottles} converts: a plain empty glass bottle. */
    public static boolean isChargeable(ItemStack stack) {
        return stack.is(Items.GLASS_BOTTLE);
    }

    /**
     * Convert every empty glass bottle in {@code container}'s input slots (slots 0..2) into a
     * Lightning-in-a-Bottle, preserving each stack's count. Returns how many were converted.
     */
    public static int chargeBottles(Container container) {
        if (BOTTLE == null) return 0;
        int charged = 0;
        // Only slots 0..2 are read. The size check keeps smaller containers from being indexed
        // past their end.
        for (int slot = 0; slot < 3 && slot < container.getContainerSize(); slot++) {
            ItemStack in = container.getItem(slot);
            if (in.isEmpty() || !isChargeable(in)) continue;
            // The whole stack is replaced, and only its count survives. For example, 16 glass
            // bottles become 16 lightning bottles, adding 16 to charged.
            container.setItem(slot, new ItemStack(BOTTLE, in.getCount()));
            charged += in.getCount();
        }
        // The container is marked changed only when at least one bottle was converted.
        if (charged > 0) container.setChanged();
        return charged;
    }
}
