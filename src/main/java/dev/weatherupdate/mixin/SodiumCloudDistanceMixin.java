package dev.weatherupdate.mixin;

import dev.weatherupdate.client.CloudReach;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises Sodium's cloud render distance to the cell count the mod's reach
 * needs. When Sodium's own distance is already larger, it is kept.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer", remap = false)
public abstract class SodiumCloudDistanceMixin {

    @Inject(method = "getCloudRenderDistance", at = @At("RETURN"), cancellable = true, require = 0)
    private static void weatherupdate$reachForDistantHorizons(CallbackInfoReturnable<Integer> callback) {
        int sodium = callback.getReturnValue();
        int wanted = CloudReach.cellsForFarView();
        // Only ever raises the distance; an equal or larger Sodium value is kept.
        if (wanted > sodium) {
            callback.setReturnValue(wanted);
        }
    }
}
