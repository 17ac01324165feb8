// Stand-in for Iris's pipeline: loads the shader pack config/iris.properties selects (a folder under
// shaderpacks/, with its settings file <pack>.txt), builds its programs and updates their uniforms.
package net.irisshaders.iris;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.gl.sampler.SamplerHolder;
import net.irisshaders.iris.gl.uniform.FloatSupplier;
import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.irisshaders.iris.samplers.IrisSamplers;
import net.irisshaders.iris.shaderpack.programs.ProgramSource;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.uniforms.CommonUniforms;
import net.irisshaders.iris.uniforms.FrameUpdateNotifier;
import net.minecraft.client.Minecraft;
import org.lwjgl.opengl.GL33;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads config/iris.properties on the first frame, then compiles and links each .fsh file of the
 * selected pack as a lone fragment shader, after rewriting every '#define key value' line whose
 * key is in the pack's settings file. Unlike Iris, it attaches no vertex shader. It stores uniform
 * values in uniformValues, with a count in uniformUpdates, instead of sending them to GL: ONCE
 * uniforms at build, PER_FRAME uniforms every frame, and PER_TICK uniforms when the level's game
 * time changes.
 */
public final class Iris {
    private static final Logger LOGGER = LoggerFactory.getLogger("Iris");
    /** The loaded pack's programs, by file name; empty while shaders are off. */
    public static final Map<String, Program> programs = new LinkedHashMap<>();
    /** Each uniform's last value, and how many times it was updated. */
    public static final Map<String, Object> uniformValues = new LinkedHashMap<>();
    public static final Map<String, Integer> uniformUpdates = new LinkedHashMap<>();
    private static boolean started;
    private static long lastTick = Long.MIN_VALUE;

    /** A built program: its fragment source as compiled, its GL name, uniforms and samplers. */
    public record Program(String fragmentSource, int glName, UniformHolder uniforms, SamplerHolder samplers) {}

    private Iris() {
    }

    private static Path gameDir() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    private static Properties properties(Path file) {
        Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOGGER.error("Could not read {}", file, e);
            }
        }
        return properties;
    }

    /** Each frame: starts Iris with its config the first time, then updates the uniforms that are due. */
    public static void frame() {
        if (!started) {
            started = true;
            Properties config = properties(gameDir().resolve("config").resolve("iris.properties"));
            IrisApi.getInstance().getConfig().shadersEnabled = Boolean.parseBoolean(config.getProperty("enableShaders", "false"));
            reload();
        }
        long tick = Minecraft.getInstance().level.getGameTime();
        for (Program program : programs.values()) {
            program.uniforms().uniforms.forEach((name, uniform) -> {
                if (uniform.frequency() == UniformUpdateFrequency.PER_FRAME
                        || uniform.frequency() == UniformUpdateFrequency.PER_TICK && tick != lastTick) update(name, uniform);
            });
        }
        lastTick = tick;
    }

    private static void update(String name, UniformHolder.Uniform uniform) {
        uniformValues.put(name, switch (uniform.supplier()) {
            case IntSupplier s -> s.getAsInt();
            case FloatSupplier s -> s.getAsFloat();
            case Supplier<?> s -> s.get();
            default -> throw new IllegalStateException(name);
        });
        uniformUpdates.merge(name, 1, Integer::sum);
    }

    /** Drops the programs and, with shaders on, builds the selected pack's again (its settings applied). */
    public static void reload() {
        programs.clear();
        if (!IrisApi.getInstance().getConfig().areShadersEnabled()) return;
        String pack = properties(gameDir().resolve("config").resolve("iris.properties")).getProperty("shaderPack", "");
        Path shaders = gameDir().resolve("shaderpacks").resolve(pack).resolve("shaders");
        if (pack.isEmpty() || !Files.isDirectory(shaders)) {
            LOGGER.error("Shader pack '{}' not found", pack);
            return;
        }
        Properties settings = properties(gameDir().resolve("shaderpacks").resolve(pack + ".txt"));
        List<Path> files;
        try (Stream<Path> list = Files.list(shaders)) {
            files = list.filter(f -> f.toString().endsWith(".fsh")).sorted().toList();
            for (Path file : files) {
                String source = Files.readString(file);
                for (String key : settings.stringPropertyNames()) {
                    source = source.replaceAll("(?m)^#define " + key + " .*$", "#define " + key + " " + settings.getProperty(key));
                }
                build(file.getFileName().toString(), new ProgramSource(source));
            }
        } catch (IOException e) {
            LOGGER.error("Could not read shader pack '{}'", pack, e);
            return;
        }
        LOGGER.info("Loaded shader pack '{}' with {} programs, settings {}", pack, programs.size(), settings);
    }

    private static void build(String name, ProgramSource source) {
        String fragment = source.getFragmentSource().orElse("");
        int shader = GL33.glCreateShader(GL33.GL_FRAGMENT_SHADER);
        GL33.glShaderSource(shader, fragment);
        GL33.glCompileShader(shader);
        int glName = GL33.glCreateProgram();
        GL33.glAttachShader(glName, shader);
        GL33.glLinkProgram(glName);
        UniformHolder uniforms = new UniformHolder();
        CommonUniforms.generalCommonUniforms(uniforms, new FrameUpdateNotifier(), new PackDirectives());
        uniforms.uniforms.forEach((uniform, value) -> {
            if (value.frequency() == UniformUpdateFrequency.ONCE) update(uniform, value);
        });
        SamplerHolder samplers = new SamplerHolder(glName);
        IrisSamplers.addCustomTextures(samplers, new Object2ObjectOpenHashMap<>());
        programs.put(name, new Program(fragment, glName, uniforms, samplers));
    }
}
