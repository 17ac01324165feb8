// Stand-in for Iris's net.irisshaders.iris.uniforms.CommonUniforms.
package net.irisshaders.iris.uniforms;

import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;

public class CommonUniforms {
    /** Where Iris adds its common uniforms; the stand-in adds none of its own. */
    public static void generalCommonUniforms(UniformHolder uniforms, FrameUpdateNotifier updateNotifier,
            PackDirectives directives) {
    }
}
