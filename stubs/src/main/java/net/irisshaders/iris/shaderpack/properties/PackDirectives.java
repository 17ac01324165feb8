// Stand-in for Iris's net.irisshaders.iris.shaderpack.properties.PackDirectives.
package net.irisshaders.iris.shaderpack.properties;

public class PackDirectives {
}
