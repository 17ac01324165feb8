// Stand-in for Iris's net.irisshaders.iris.gl.uniform.UniformUpdateFrequency.
package net.irisshaders.iris.gl.uniform;

public enum UniformUpdateFrequency { ONCE, PER_TICK, PER_FRAME }
