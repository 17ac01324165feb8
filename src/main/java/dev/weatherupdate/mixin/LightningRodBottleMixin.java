/*
 * After vanilla's strike handling, looks one block under the rod. It charges whatever a brewing
 * stand there holds. Effects play only when LightningBottles reports at least one bottle charged.
 * A client level, no stand below, or a zero count all end the hook with nothing changed.
 */
package dev.weatherupdate.mixin;

import dev.weatherupdate.content.LightningBottles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A strike on a lightning rod charges the bottles in a brewing stand directly
 * below it, with a sound and particles when anything was charged. Server side
 * only.
 */
@Mixin(LightningRodBlock.class)
public abstract class LightningRodBottleMixin {

    /**
     * TAIL runs this after vanilla's own strike response on the rod.
     */
    @Inject(method = "onLightningStrike", at = @At("TAIL"), require = 0)
    private void weatherupdate$chargeBottles(BlockState state, Level level, BlockPos pos, CallbackInfo ci) {
        // Charging and effects run only on the server.
        if (level.isClientSide) {
            return;
        }
        BlockPos below = pos.relative(Direction.DOWN);
        BlockEntity be = level.getBlockEntity(below);
        if (!(be instanceof BrewingStandBlockEntity stand)) {
            return;
        }
        int charged = LightningBottles.chargeBottles(stand);
        // A zero or negative count means nothing was charged, so no sound or particles.
        if (charged <= 0) {
            return;
        }
        // A null player means no one is excluded from hearing it; the 1.8 pitch plays the impact
        // sound higher than normal.
        level.playSound(null, below, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.BLOCKS, 1.0F, 1.8F);
        if (level instanceof ServerLevel server) {
            // 30 crit particles centred on the top face of the stand, spread 0.35 on each axis
            // with speed 0.35.
            server.sendParticles(
                    ParticleTypes.CRIT, below.getX() + 0.5, below.getY() + 1.0, below.getZ() + 0.5, 30, 0.35, 0.35, 0.35, 0.35);
        }
    }
}
