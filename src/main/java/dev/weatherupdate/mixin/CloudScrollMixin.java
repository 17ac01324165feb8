/*
 * Swaps the scroll value stored in renderClouds' local slot 16 for the mod's layer scroll, logging
 * the swap once.
 */
package dev.weatherupdate.mixin;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.client.CloudLayers;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces vanilla's cloud scroll offset in renderClouds with the mod's own
 * layer scroll, bounded to one cell.
 */
@Mixin(LevelRenderer.class)
public abstract class CloudScrollMixin {

    /**
     * Static, so the log line appears once per run, not once per renderer or frame.
     */
    @Unique
    private static boolean weatherupdate$reported;

    @ModifyVariable(method = "renderClouds", at = @At("STORE"), index = 16, require = 0)
    private double weatherupdate$boundedCloudScroll(double original) {
        if (!weatherupdate$reported) {
            weatherupdate$reported = true;
            WeatherUpdate.LOGGER.info("Cloud layer scroll is now the mod's own, bounded to one cell (CloudScrollMixin)");
        }
        // The vanilla value is discarded; every store to slot 16 takes the mod's scroll.
        return CloudLayers.layerScrollBlocks();
    }
}
