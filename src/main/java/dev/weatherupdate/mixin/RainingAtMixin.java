package dev.weatherupdate.mixin;

import dev.weatherupdate.server.ServerWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vanilla's rain check answers from the storm field wherever a level has
 * weather, so cauldrons, fire and farmland follow the storms.
 */
@Mixin(Level.class)
public abstract class RainingAtMixin {

    /** Levels without weather data keep vanilla's answer. */
    @Inject(method = "isRainingAt", at = @At("HEAD"), cancellable = true)
    private void weatherupdate$rainFromStorms(BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
        if ((Object) this instanceof ServerLevel level && ServerWeather.hasWeather(level)) {
            callback.setReturnValue(ServerWeather.get(level).isRainingAt(level, pos));
        }
    }
}
