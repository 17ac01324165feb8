package dev.weatherupdate.client;

import dev.weatherupdate.cloud.DepthReprojection;

/**
 * Writes the Distant Horizons terrain depth into the depth buffer, so cloud quads that reach past the real
 * terrain end against Distant Horizons terrain instead of drawing on top of it.
 *
 * <p>Depth is stored non-linearly, so a depth value cannot be compared between two projection matrices.
 * Every depth is converted to world distance on the way and back: read the DH depth, turn it into the
 * distance the terrain is drawn at, then write that distance down the cloud pass's own projection curve.
 * This runs per pixel in a single full-screen triangle.</p>
 *
 * <p>Nothing is cleared. Pixels without DH terrain are discarded and keep their depth; elsewhere the depth
 * test keeps whichever of the existing depth and the reprojected terrain depth is nearer. Colour writes are
 * masked off for the pass.</p>
 */
public final class CloudDepthBridge {

    private CloudDepthBridge() {}

    private static int program;
    private static int vertexArray;
    private static boolean failed;

    private static int uDepthTexture;
    private static int uSourceA;
    private static int uSourceB;
    private static int uTargetA;
    private static int uTargetB;

    /**
     * One triangle covers the whole screen without a vertex buffer. Vertex IDs 0, 1 and 2 give the
     * corners (0,0), (2,0) and (0,2). That is clip space -1 to 3, and texCoord 0 to 2 over a
     * visible 0 to 1.
     */
    private static final String VERTEX_SHADER = """
            #version 150 core
            out vec2 texCoord;
            void main() {
                vec2 corner = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                texCoord = corner;
                gl_Position = vec4(corner * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    /**
     * ndc = A - B/distance and distance = B/(A - ndc) invert each other for one pair of A and B.
     * So a DH depth becomes a distance, then a cloud-pass depth. Example: depth 0.75 gives ndc
     * 0.5.
     */
    private static final String FRAGMENT_SHADER = """
            #version 150 core
            in vec2 texCoord;
            uniform sampler2D dhDepth;
            uniform float sourceA;
            uniform float sourceB;
            uniform float targetA;
            uniform float targetB;
            void main() {
                float depth = texture(dhDepth, texCoord).r;
                if (depth >= 1.0) {
                    discard;
                }
                float ndc = depth * 2.0 - 1.0;
                float denominator = sourceA - ndc;
                if (denominator <= 0.0) {
                    discard;
                }
                float distance = sourceB / denominator;
                float targetNdc = targetA - targetB / distance;
                gl_FragDepth = clamp((targetNdc + 1.0) * 0.5, 0.0, 1.0);
            }
            """;

    /**
     * Diagnostic build, switched on by a system property: every pixel with DH terrain gets the nearest
     * depth, so clouds disappear exactly where DH has drawn something.
     */
    private static final boolean PROOF =
            System.getProperty("weatherupdate.depthbridgeproof") != null;

    /**
     * The same uniforms are declared so the uniform lookups and glUniform calls in writeLodDepth
     * need no change. Unused ones may get location -1, and GL ignores uniform calls at -1.
     */
    private static final String PROOF_FRAGMENT_SHADER = """
            #version 150 core
            in vec2 texCoord;
            uniform sampler2D dhDepth;
            uniform float sourceA;
            uniform float sourceB;
            uniform float targetA;
            uniform float targetB;
            void main() {
                if (texture(dhDepth, texCoord).r >= 1.0) {
                    discard;
                }
                gl_FragDepth = 0.0;
            }
            """;

    private static boolean reported;

    /** The caller's colour mask, read before each pass and put back after it. */
    private static final java.nio.ByteBuffer colorMaskWas = java.nio.ByteBuffer.allocateDirect(4);

    /** Whether the bridge is switched on. Read fresh so the switch works the moment it is flipped. */
    private static boolean enabled() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        // The tuning value is a number, so anything at or above 0.5 counts as on.
        return client != null && client.sim().tuning().dhDepthBridge >= 0.5;
    }

    /**
     * Draws the bridge pass, writing the DH terrain depth reprojected into the cloud projection given by
     * {@code cloudNear} and {@code cloudFar}. The GL state it touches is restored afterwards.
     */
    public static void writeLodDepth(double cloudNear, double cloudFar) {
        // Once failed is set the pass is skipped for the rest of the run; building is never
        // retried.
        if (failed || !enabled() || !DistantHorizons.present()) return;
        if (DistantHorizons.recentlyReconfigured()) return;
        int depthTexture = DistantHorizons.depthTextureId();
        if (depthTexture == 0) return;
        // This is logged before the glIsTexture check, so even an id that turns out not to be a
        // texture is recorded once.
        reportOnce(depthTexture);
        // The id reported by DH may no longer name a live texture; sampling a dead name is
        // avoided.
        if (!org.lwjgl.opengl.GL33.glIsTexture(depthTexture)) return;
        double[] dhPlanes = DistantHorizons.clipPlanes();
        if (dhPlanes == null) return;
        if (!build()) return;

        int previousProgram = org.lwjgl.opengl.GL33.glGetInteger(org.lwjgl.opengl.GL33.GL_CURRENT_PROGRAM);
        int previousVertexArray =
                org.lwjgl.opengl.GL33.glGetInteger(org.lwjgl.opengl.GL33.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture =
                com.mojang.blaze3d.platform.GlStateManager._getActiveTexture();
        // GL_TEXTURE_BINDING_2D reads the active unit, so unit 0 is made active first. The saved
        // binding is unit 0's, which the shader samples.
        com.mojang.blaze3d.platform.GlStateManager._activeTexture(
                org.lwjgl.opengl.GL33.GL_TEXTURE0);
        int previousTexture = org.lwjgl.opengl.GL33.glGetInteger(
                org.lwjgl.opengl.GL33.GL_TEXTURE_BINDING_2D);
        boolean depthTestWas = org.lwjgl.opengl.GL33.glGetBoolean(org.lwjgl.opengl.GL33.GL_DEPTH_TEST);
        boolean depthMaskWas = org.lwjgl.opengl.GL33.glGetBoolean(org.lwjgl.opengl.GL33.GL_DEPTH_WRITEMASK);
        int depthFuncWas = org.lwjgl.opengl.GL33.glGetInteger(org.lwjgl.opengl.GL33.GL_DEPTH_FUNC);
        boolean blendWas = org.lwjgl.opengl.GL33.glGetBoolean(org.lwjgl.opengl.GL33.GL_BLEND);
        boolean cullWas = org.lwjgl.opengl.GL33.glGetBoolean(org.lwjgl.opengl.GL33.GL_CULL_FACE);
        org.lwjgl.opengl.GL33.glGetBooleanv(org.lwjgl.opengl.GL33.GL_COLOR_WRITEMASK, colorMaskWas);

        try {
            org.lwjgl.opengl.GL33.glUseProgram(program);
            org.lwjgl.opengl.GL33.glBindVertexArray(vertexArray);
            com.mojang.blaze3d.platform.GlStateManager._bindTexture(depthTexture);
            // The sampler reads unit 0, the unit the depth texture was just bound to.
            org.lwjgl.opengl.GL33.glUniform1i(uDepthTexture, 0);
            org.lwjgl.opengl.GL33.glUniform1f(uSourceA, (float) DepthReprojection.a(
                    dhPlanes[0], dhPlanes[1]));
            org.lwjgl.opengl.GL33.glUniform1f(uSourceB, (float) DepthReprojection.b(
                    dhPlanes[0], dhPlanes[1]));
            org.lwjgl.opengl.GL33.glUniform1f(uTargetA, (float) DepthReprojection.a(
                    cloudNear, cloudFar));
            org.lwjgl.opengl.GL33.glUniform1f(uTargetB, (float) DepthReprojection.b(
                    cloudNear, cloudFar));
            // Only depth is written; colour channels are left untouched.
            org.lwjgl.opengl.GL33.glColorMask(false, false, false, false);
            org.lwjgl.opengl.GL33.glDisable(org.lwjgl.opengl.GL33.GL_BLEND);
            org.lwjgl.opengl.GL33.glDisable(org.lwjgl.opengl.GL33.GL_CULL_FACE);
            org.lwjgl.opengl.GL33.glEnable(org.lwjgl.opengl.GL33.GL_DEPTH_TEST);
            org.lwjgl.opengl.GL33.glDepthMask(true);
            // With GL_LESS a reprojected depth is kept only where it is nearer than what is
            // already there, so nearer geometry is never pushed back.
            org.lwjgl.opengl.GL33.glDepthFunc(org.lwjgl.opengl.GL33.GL_LESS);
            // Three vertices with no attributes; the empty vertex array is bound because a core
            // profile draw needs one.
            org.lwjgl.opengl.GL33.glDrawArrays(org.lwjgl.opengl.GL33.GL_TRIANGLES, 0, 3);
        } finally {
            org.lwjgl.opengl.GL33.glColorMask(colorMaskWas.get(0) != 0, colorMaskWas.get(1) != 0,
                    colorMaskWas.get(2) != 0, colorMaskWas.get(3) != 0);
            org.lwjgl.opengl.GL33.glDepthFunc(depthFuncWas);
            org.lwjgl.opengl.GL33.glDepthMask(depthMaskWas);
            setEnabled(org.lwjgl.opengl.GL33.GL_DEPTH_TEST, depthTestWas);
            setEnabled(org.lwjgl.opengl.GL33.GL_BLEND, blendWas);
            setEnabled(org.lwjgl.opengl.GL33.GL_CULL_FACE, cullWas);
            // The texture is rebound while unit 0 is still active; restoring the active unit first
            // would put the old binding on the wrong unit.
            com.mojang.blaze3d.platform.GlStateManager._bindTexture(previousTexture);
            com.mojang.blaze3d.platform.GlStateManager._activeTexture(previousActiveTexture);
            org.lwjgl.opengl.GL33.glBindVertexArray(previousVertexArray);
            org.lwjgl.opengl.GL33.glUseProgram(previousProgram);
            // The raw GL calls above bypass GlStateManager's cache, so depth state also goes
            // through RenderSystem to keep that cache in step.
            if (depthTestWas) com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            else com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.depthFunc(depthFuncWas);
            com.mojang.blaze3d.systems.RenderSystem.depthMask(depthMaskWas);
        }
    }

    /**
     * Logs once whether DH's depth texture is the game's own depth texture, since sampling that texture
     * while writing depth would be a feedback loop.
     */
    private static void reportOnce(int dhDepthTexture) {
        if (reported) return;
        reported = true;
        // -1 stays if the lookup throws. It never equals a GL name, so the log then reports
        // separate textures.
        int mcDepth = -1;
        try {
            mcDepth = net.minecraft.client.Minecraft.getInstance()
                    .getMainRenderTarget().getDepthTextureId();
        } catch (RuntimeException ignored) {
        }
        int boundFramebuffer = org.lwjgl.opengl.GL33.glGetInteger(
                org.lwjgl.opengl.GL33.GL_FRAMEBUFFER_BINDING);
        dev.weatherupdate.WeatherUpdate.LOGGER.info(
                "[depthbridge] DH depth texture={} MC depth texture={} bound fbo={} -> {}",
                dhDepthTexture, mcDepth, boundFramebuffer,
                dhDepthTexture == mcDepth
                        ? "SAME TEXTURE: sampling it would be a feedback loop"
                        : "separate textures");
    }

    private static void setEnabled(int capability, boolean enabled) {
        if (enabled) org.lwjgl.opengl.GL33.glEnable(capability);
        else org.lwjgl.opengl.GL33.glDisable(capability);
    }

    private static boolean build() {
        // A non-zero program means the build already succeeded; the compile happens only once.
        if (program != 0) return true;
        int vertex = 0;
        int fragment = 0;
        try {
            vertex = compile(org.lwjgl.opengl.GL33.GL_VERTEX_SHADER, VERTEX_SHADER, "vertex");
            fragment = compile(org.lwjgl.opengl.GL33.GL_FRAGMENT_SHADER,
                    PROOF ? PROOF_FRAGMENT_SHADER : FRAGMENT_SHADER, "fragment");
            // compile has already logged and deleted a failed shader and returned 0.
            if (vertex == 0 || fragment == 0) {
                failed = true;
                return false;
            }
            int linked = org.lwjgl.opengl.GL33.glCreateProgram();
            org.lwjgl.opengl.GL33.glAttachShader(linked, vertex);
            org.lwjgl.opengl.GL33.glAttachShader(linked, fragment);
            org.lwjgl.opengl.GL33.glLinkProgram(linked);
            if (org.lwjgl.opengl.GL33.glGetProgrami(linked,
                    org.lwjgl.opengl.GL33.GL_LINK_STATUS) == 0) {
                dev.weatherupdate.WeatherUpdate.LOGGER.warn(
                        "Could not link the Distant Horizons depth bridge; clouds will draw over its far"
                                + " terrain. This is cosmetic. {}",
                        org.lwjgl.opengl.GL33.glGetProgramInfoLog(linked));
                org.lwjgl.opengl.GL33.glDeleteProgram(linked);
                failed = true;
                return false;
            }
            program = linked;
            uDepthTexture = org.lwjgl.opengl.GL33.glGetUniformLocation(program, "dhDepth");
            uSourceA = org.lwjgl.opengl.GL33.glGetUniformLocation(program, "sourceA");
            uSourceB = org.lwjgl.opengl.GL33.glGetUniformLocation(program, "sourceB");
            uTargetA = org.lwjgl.opengl.GL33.glGetUniformLocation(program, "targetA");
            uTargetB = org.lwjgl.opengl.GL33.glGetUniformLocation(program, "targetB");
            // An empty vertex array, only bound so the attribute-less draw is allowed.
            vertexArray = org.lwjgl.opengl.GL33.glGenVertexArrays();
            dev.weatherupdate.WeatherUpdate.LOGGER.info(
                    "Distant Horizons depth bridge ready; clouds will go behind its far terrain");
            return true;
        } catch (RuntimeException e) {
            dev.weatherupdate.WeatherUpdate.LOGGER.warn(
                    "Could not build the Distant Horizons depth bridge; clouds will draw over its far"
                            + " terrain. This is cosmetic.", e);
            failed = true;
            return false;
        } finally {
            // Runs on every path. Attached shaders are only flagged and stay alive until the
            // program is deleted, so the linked program keeps working.
            if (vertex != 0) org.lwjgl.opengl.GL33.glDeleteShader(vertex);
            if (fragment != 0) org.lwjgl.opengl.GL33.glDeleteShader(fragment);
        }
    }

    /**
     * Returns the shader name, or 0 after logging the info log and deleting the shader.
     */
    private static int compile(int type, String source, String what) {
        int shader = org.lwjgl.opengl.GL33.glCreateShader(type);
        org.lwjgl.opengl.GL33.glShaderSource(shader, source);
        org.lwjgl.opengl.GL33.glCompileShader(shader);
        if (org.lwjgl.opengl.GL33.glGetShaderi(shader,
                org.lwjgl.opengl.GL33.GL_COMPILE_STATUS) == 0) {
            dev.weatherupdate.WeatherUpdate.LOGGER.warn(
                    "Distant Horizons depth bridge: {} shader did not compile: {}",
                    what, org.lwjgl.opengl.GL33.glGetShaderInfoLog(shader));
            org.lwjgl.opengl.GL33.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
