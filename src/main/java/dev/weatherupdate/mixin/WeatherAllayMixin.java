package dev.weatherupdate.mixin;

import dev.weatherupdate.almanac.WeatherAllay;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the allay for the almanac: a tick hook, an interaction hook that may
 * take over the interaction result, and a hook that drops the station copy
 * along with the allay's equipment.
 */
@Mixin(Allay.class)
public abstract class WeatherAllayMixin {

    /**
     * Runs at TAIL, after vanilla's tick for the allay.
     */
    @Inject(method = "tick", at = @At("TAIL"), require = 0)
    private void weatherupdate$flyTheAlmanac(CallbackInfo ci) {
        // Casting through Object is needed because the mixin class is not an Allay at compile
        // time.
        WeatherAllay.tick((Allay) (Object) this);
    }

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true, require = 0)
    private void weatherupdate$almanacHandover(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // A null result means this hook did not handle it, and vanilla's mobInteract runs.
        InteractionResult result = WeatherAllay.interact((Allay) (Object) this, player, hand);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }

    @Inject(method = "dropEquipment", at = @At("HEAD"), require = 0)
    private void weatherupdate$keepOneAlmanac(CallbackInfo ci) {
        // Runs at HEAD, so the station copy drops before vanilla's equipment drops.
        WeatherAllay.dropStationCopy((Allay) (Object) this);
    }
}
