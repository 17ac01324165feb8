package dev.weatherupdate.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.weatherupdate.client.SevereWeatherClient;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Thickens and tints the fog by the severe weather's obscurity. Fog is only
 * ever pulled closer than vanilla, and not while the camera is in a fluid.
 */
@Mixin(FogRenderer.class)
public abstract class FogRendererMixin {

    // Fog end at full obscurity.
    private static final float WEATHERUPDATE_NEAR_END = 26.0F;

    // Fog start as a fraction of the fog end.
    private static final float WEATHERUPDATE_START_FRACTION = 0.08F;

    /**
     * Runs at RETURN so vanilla's fog values are set first and then overridden.
     */
    @Inject(method = "setupFog", at = @At("RETURN"))
    private static void weatherupdate$thickenFog(
            Camera camera, FogRenderer.FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog,
            float partialTick, CallbackInfo ci) {
        float obscurity = SevereWeatherClient.obscurity();
        // Under water, lava or other fluid fog, vanilla fog is kept.
        if (obscurity <= 0.0F || camera.getFluidInCamera() != FogType.NONE) {
            return;
        }

        // Squaring eases in: an obscurity of 0.5 moves the fog only a quarter of the way.
        float t = obscurity * obscurity;
        // Moves from the far plane toward 26. With a far plane of 192 and obscurity 0.5: 192 + (26
        // - 192) * 0.25 = 150.5.
        float end = farPlaneDistance + (WEATHERUPDATE_NEAR_END - farPlaneDistance) * t;
        // Compared with the fog end vanilla has just set, which is never beyond the far plane, so
        // this also skips far planes already under 26 blocks.
        if (end >= RenderSystem.getShaderFogEnd()) {
            return; // never pull fog beyond vanilla
        }
        RenderSystem.setShaderFogEnd(end);
        // The start stays at 8% of the end: 150.5 gives about 12.
        RenderSystem.setShaderFogStart(end * WEATHERUPDATE_START_FRACTION);
    }

    /**
     * Blends the fog colour from a grey toward the obscurity colour, by at
     * most 85 percent.
     */
    @Inject(method = "levelFogColor", at = @At("RETURN"))
    private static void weatherupdate$tintFog(
            CallbackInfo ci) {
        float obscurity = SevereWeatherClient.obscurity();
        if (obscurity <= 0.0F) {
            return;
        }
        // At full obscurity, 15% of the grey remains.
        float t = obscurity * 0.85F;
        RenderSystem.setShaderFogColor(
                blend(SevereWeatherClient.obscurityRed(), t),
                blend(SevereWeatherClient.obscurityGreen(), t),
                blend(SevereWeatherClient.obscurityBlue(), t));
    }

    private static float blend(float toward, float t) {
        // At t = 0 this gives plain grey 0.55. At t = 0.85 it gives 0.15 * 0.55 + 0.85 * toward.
        return 0.55F * (1.0F - t) + toward * t;
    }
}
