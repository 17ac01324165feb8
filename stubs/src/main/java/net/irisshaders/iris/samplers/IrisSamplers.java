// Stand-in for Iris's net.irisshaders.iris.samplers.IrisSamplers.
package net.irisshaders.iris.samplers;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import java.util.function.IntSupplier;
import net.irisshaders.iris.gl.sampler.SamplerHolder;

public class IrisSamplers {
    /** Registers the pack's own custom textures: sampler name to texture id. */
    public static void addCustomTextures(SamplerHolder samplers, Object2ObjectMap<String, IntSupplier> customTextures) {
        customTextures.forEach((name, texture) -> samplers.addDynamicSampler(texture, name));
    }
}
