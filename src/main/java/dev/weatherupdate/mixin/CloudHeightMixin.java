package dev.weatherupdate.mixin;

import dev.weatherupdate.client.CloudLayers;

import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises the dimension's cloud height by the mod's base height, plus the
 * current layer's offset while cloud layers are being drawn. A NaN height
 * (no clouds) is left as it is.
 */
@Mixin(DimensionSpecialEffects.class)
public abstract class CloudHeightMixin {

    /**
     * This hook is cancellable at RETURN so the vanilla height can be read and then replaced.
     */
    @Inject(method = "getCloudHeight", at = @At("RETURN"), cancellable = true)
    private void weatherupdate$offsetForLayer(CallbackInfoReturnable<Float> cir) {
        float height = cir.getReturnValueF();
        if (Float.isNaN(height)) {
            return;
        }
        double offset = CloudLayers.baseHeight();
        // The layer offset applies only during the layered pass. Other callers get the base height
        // alone.
        if (CloudLayers.drawing()) {
            offset += CloudLayers.layer(CloudLayers.current()).heightOffset();
        }
        // With a zero offset the vanilla value is returned untouched.
        if (offset != 0.0) {
            cir.setReturnValue(height + (float) offset);
        }
    }
}
