package dev.weatherupdate.mixin;

import dev.weatherupdate.client.CloudReach;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Widens the tile range vanilla builds the cloud mesh over (normally -3 to 4)
 * to the reach the mod asks for.
 */
@Mixin(LevelRenderer.class)
public abstract class CloudReachMixin {

    /**
     * This replaces every int -3 in buildClouds, not only the loop start.
     */
    @ModifyConstant(method = "buildClouds", constant = @Constant(intValue = -3))
    private int weatherupdate$reachStart(int original) {
        return -CloudReach.vanillaTiles();
    }

    @ModifyConstant(method = "buildClouds", constant = @Constant(intValue = 4))
    private int weatherupdate$reachEnd(int original) {
        // The +1 keeps vanilla's uneven range: 10 tiles gives -10 to 11.
        return CloudReach.vanillaTiles() + 1;
    }
}
