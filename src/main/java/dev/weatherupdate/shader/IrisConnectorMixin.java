/*
 * At the end of Iris's generalCommonUniforms, each storm and cloud value is registered on the
 * holder as a named uniform backed by a supplier from StormUniforms or CloudUniforms. Iris then
 * pulls those suppliers on its own schedule, which is the update frequency given with each
 * uniform, so the shader reads whatever state those classes hold at that moment. Because the mixin
 * is @Pseudo and uses string targets, it can load without Iris present.
 */
package dev.weatherupdate.shader;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.client.CloudUniforms;
import dev.weatherupdate.client.StormUniforms;

import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.uniforms.FrameUpdateNotifier;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes storm and cloud uniforms to whatever shader pack is active, by
 * injecting at the end of Iris's {@code generalCommonUniforms}.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CommonUniforms", remap = false)
public abstract class IrisConnectorMixin {

    /**
     * With require = 0, a missing or renamed target method skips this injection instead of failing
     * at load, so the uniforms are simply absent.
     */
    @Inject(method = "generalCommonUniforms", at = @At("TAIL"), remap = false, require = 0)
    private static void weatherupdate$publishStorms(final UniformHolder holder,
                                                    final FrameUpdateNotifier notifier,
                                                    final PackDirectives directives,
                                                    final CallbackInfo ci) {
        // Each call returns the holder so the registrations chain; the suppliers are only stored
        // here and are evaluated later by Iris, not during this method.
        holder
                .uniform1i(UniformUpdateFrequency.PER_FRAME, "wu_stormCount",
                        StormUniforms::stormCount)
                .uniform1f(UniformUpdateFrequency.PER_FRAME, "wu_stormIntensityHere",
                        StormUniforms::intensityHere)
                .uniform1i(UniformUpdateFrequency.ONCE, "wu_maxStorms",
                        () -> StormUniforms.MAX_STORMS)
                .uniform4fArray(UniformUpdateFrequency.PER_FRAME, "wu_storms",
                        StormUniforms::storms)
                .uniform4fArray(UniformUpdateFrequency.PER_FRAME, "wu_stormShape",
                        StormUniforms::stormShapes)
                // Cloud density field; the texture itself is bound through the sampler holder.
                .uniform1i(UniformUpdateFrequency.PER_FRAME, "wu_cloudDecks",
                        CloudUniforms::deckCount)
                .uniform1f(UniformUpdateFrequency.ONCE, "wu_cloudPeriod",
                        CloudUniforms::period)
                .uniform1f(UniformUpdateFrequency.ONCE, "wu_cloudCell",
                        CloudUniforms::cellSize)
                .uniform1f(UniformUpdateFrequency.PER_TICK, "wu_cloudCoverHere",
                        CloudUniforms::coverHere)
                .uniform4f(UniformUpdateFrequency.PER_TICK, "wu_cloudDeckY", () -> {
                    // Packs the first four deck altitudes into one vec4; the returned array must
                    // hold at least four entries or this throws.
                    final float[] y = CloudUniforms.deckAltitudes();
                    return new Vector4f(y[0], y[1], y[2], y[3]);
                })
                .uniform4f(UniformUpdateFrequency.PER_FRAME, "wu_cloudScroll", () -> {
                    // The scroll array is packed into a vec4 the same way, but refreshed every
                    // frame rather than every tick.
                    final float[] s = CloudUniforms.cloudScroll();
                    return new Vector4f(s[0], s[1], s[2], s[3]);
                });

        // Logged each time Iris runs generalCommonUniforms, not once per game session.
        WeatherUpdate.LOGGER.info("Published storm uniforms to the shader pipeline");
    }
}
