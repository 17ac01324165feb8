// Stand-in for Iris's net.irisshaders.iris.gl.sampler.SamplerHolder.
package net.irisshaders.iris.gl.sampler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;

/** Records every sampler registered: name to texture-id supplier (read when the sampler is bound). */
public class SamplerHolder {
    public final Map<String, IntSupplier> samplers = new LinkedHashMap<>();

    public boolean addDynamicSampler(IntSupplier texture, String... names) {
        for (String name : names) this.samplers.put(name, texture);
        return true;
    }
}
