// Stand-in for Iris's net.irisshaders.iris.gl.sampler.SamplerHolder.
package net.irisshaders.iris.gl.sampler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import org.lwjgl.opengl.GL33;

/** One program's samplers: name to texture-id supplier (read when the sampler is bound). */
public class SamplerHolder {
    public final Map<String, IntSupplier> samplers = new LinkedHashMap<>();
    private final int program;

    public SamplerHolder(int program) {
        this.program = program;
    }

    /** Binds the texture to the first of the names the program declares; throws when it declares none. */
    public boolean addDynamicSampler(IntSupplier texture, String... names) {
        for (String name : names) {
            if (GL33.glGetUniformLocation(this.program, name) < 0) continue;
            this.samplers.put(name, texture);
            return true;
        }
        throw new IllegalStateException("The program declares no sampler named " + String.join(" or ", names));
    }
}
