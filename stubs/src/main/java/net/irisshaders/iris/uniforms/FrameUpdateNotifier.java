// Stand-in for Iris's net.irisshaders.iris.uniforms.FrameUpdateNotifier.
package net.irisshaders.iris.uniforms;

public class FrameUpdateNotifier {
}
