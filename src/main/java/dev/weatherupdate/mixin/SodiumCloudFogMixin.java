package dev.weatherupdate.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.weatherupdate.client.CloudFogReach;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Around Sodium's cloud render, pushes the cloud fog reach based on the
 * current shader fog and pops it again afterwards.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer", remap = false)
public abstract class SodiumCloudFogMixin {

    /**
     * Read at HEAD, so the reach uses the shader fog in effect when Sodium starts drawing.
     */
    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void weatherupdate$reachFog(CallbackInfo callback) {
        CloudFogReach.push(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd());
    }

    /**
     * Pairs with the push above, so each render that returns normally pushes and pops once.
     */
    @Inject(method = "render", at = @At("RETURN"), require = 0)
    private void weatherupdate$restoreFog(CallbackInfo callback) {
        CloudFogReach.pop();
    }
}
