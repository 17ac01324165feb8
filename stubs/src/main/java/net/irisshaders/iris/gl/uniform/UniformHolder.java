// Stand-in for Iris's net.irisshaders.iris.gl.uniform.UniformHolder.
package net.irisshaders.iris.gl.uniform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import org.joml.Vector4f;

/** Records every uniform registered, by name, with its frequency and supplier (read when the shader runs). */
public class UniformHolder {
    /**
     * Only records each supplier by name, and a later registration of a name replaces the earlier
     * one; unlike Iris, it uploads nothing to GL.
     */
    public final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public record Uniform(UniformUpdateFrequency frequency, Object supplier) {}

    public UniformHolder uniform1i(UniformUpdateFrequency frequency, String name, IntSupplier value) {
        return put(frequency, name, value);
    }

    public UniformHolder uniform1f(UniformUpdateFrequency frequency, String name, FloatSupplier value) {
        return put(frequency, name, value);
    }

    public UniformHolder uniform4f(UniformUpdateFrequency frequency, String name, Supplier<Vector4f> value) {
        return put(frequency, name, value);
    }

    public UniformHolder uniform4fArray(UniformUpdateFrequency frequency, String name, Supplier<float[]> value) {
        return put(frequency, name, value);
    }

    private UniformHolder put(UniformUpdateFrequency frequency, String name, Object supplier) {
        this.uniforms.put(name, new Uniform(frequency, supplier));
        return this;
    }
}
