// Stand-in for Iris's net.irisshaders.iris.gl.uniform.FloatSupplier.
package net.irisshaders.iris.gl.uniform;

@FunctionalInterface
public interface FloatSupplier {
    float getAsFloat();
}
