package dev.weatherupdate.shader;

import dev.weatherupdate.client.CloudUniforms;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import net.irisshaders.iris.gl.sampler.SamplerHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offers the {@code wu_cloudTex} density field to the shader pipeline.
 *
 * <p>When the pack does not declare the sampler, {@code addDynamicSampler} throws;
 * that is caught and reported rather than let it abort shader creation.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.samplers.IrisSamplers", remap = false)
public abstract class IrisCloudSamplerMixin {

    /**
     * require = 0 lets the mod load when this target is absent; the sampler is then simply never
     * offered. TAIL runs after the pack's own custom textures are registered.
     */
    @Inject(method = "addCustomTextures", at = @At("TAIL"), remap = false, require = 0)
    private static void weatherupdate$publishCloudField(final SamplerHolder holder,
                                                        final Object2ObjectMap<String, ?> customTextures,
                                                        final CallbackInfo ci) {
        weatherupdate$offer(holder);
    }

    /**
     * Offers the field under the {@code wu_cloudTex} name; if Iris rejects it, the
     * reason is passed to {@link CloudUniforms#reportSamplerUnavailable}.
     */
    private static void weatherupdate$offer(final SamplerHolder holder) {
        try {
            // The texture id is passed as a method reference, so the current id is read when Iris
            // binds the sampler, not now.
            holder.addDynamicSampler(CloudUniforms::cloudTextureId, new String[]{"wu_cloudTex"});
        } catch (final RuntimeException e) {
            // Only runtime exceptions are caught, and the message passed on may be null.
            CloudUniforms.reportSamplerUnavailable(e.getMessage());
        }
    }
}
