package dev.weatherupdate.mixin;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.client.CloudLayers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Sodium draws clouds with its own renderer and its own scroll offset; this
 * replaces that offset with the mod's layer scroll, bounded to one cell.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer", remap = false)
public abstract class SodiumCloudScrollMixin {

    /**
     * Kept apart from CloudScrollMixin's flag, so each renderer logs its own notice once per
     * session.
     */
    @Unique
    private static boolean weatherupdate$reported;

    /**
     * index 11 picks Sodium's local by slot. remap = false because Sodium's names are not mapped.
     * With require = 0 no match means no change.
     */
    @ModifyVariable(method = "render", at = @At("STORE"), index = 11, remap = false, require = 0)
    private double weatherupdate$boundedCloudScroll(double original) {
        if (!weatherupdate$reported) {
            weatherupdate$reported = true;
            WeatherUpdate.LOGGER.info("Cloud layer scroll is now the mod's own, bounded to one cell (SodiumCloudScrollMixin)");
        }
        // Both renderers return the same layer scroll, so the layers line up either way.
        return CloudLayers.layerScrollBlocks();
    }
}
