// Stand-in for Distant Horizons' com.seibel.distanthorizons.api.DhApi.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.slf4j.LoggerFactory;

/**
 * DH's API objects. The configs are null until DH starts with the first frame; a value its config file
 * does not set stays null, and the depth texture is 0 until DH has drawn.
 */
public final class DhApi {
    public static final class Delayed {
        public static Configs configs;
        public static RenderProxy renderProxy = new RenderProxy();
    }

    public static final class Configs {
        private final Graphics graphics = new Graphics();

        /** Reads {@code key = value} lines ({@code chunkRenderDistance}, {@code cloudRenderingEnabled}). */
        public static Configs load(Path file) {
            Configs configs = new Configs();
            try {
                for (String line : Files.isRegularFile(file) ? Files.readAllLines(file) : java.util.List.<String>of()) {
                    String[] kv = line.split("=", 2);
                    if (kv.length < 2) continue;
                    String value = kv[1].trim();
                    switch (kv[0].trim()) {
                        case "chunkRenderDistance" -> configs.graphics.chunkRenderDistance.value = Integer.valueOf(value);
                        case "cloudRenderingEnabled" -> configs.graphics.genericRendering.cloudRenderingEnabled.value = Boolean.valueOf(value);
                        default -> { }
                    }
                }
            } catch (IOException e) {
                LoggerFactory.getLogger("DistantHorizons").error("Could not read {}", file, e);
            }
            return configs;
        }

        public Graphics graphics() {
            return this.graphics;
        }
    }

    public static final class Graphics {
        private final Value<Integer> chunkRenderDistance = new Value<>();
        private final GenericRendering genericRendering = new GenericRendering();

        /** DH's render distance, in chunks (radius). */
        public Value<Integer> chunkRenderDistance() {
            return this.chunkRenderDistance;
        }

        public GenericRendering genericRendering() {
            return this.genericRendering;
        }
    }

    public static final class GenericRendering {
        private final Value<Boolean> cloudRenderingEnabled = new Value<>();

        /** Whether DH draws its own clouds. */
        public Value<Boolean> cloudRenderingEnabled() {
            return this.cloudRenderingEnabled;
        }
    }

    public static final class Value<T> implements IDhApiConfigValue<T> {
        private T value;

        public T getValue() {
            return this.value;
        }

        public void setValue(T value) {
            this.value = value;
            LoggerFactory.getLogger("DistantHorizons").info("Config value set to {}", value);
        }
    }

    public static final class RenderProxy {
        /** The GL id of DH's depth texture, 0 while it has none. */
        public int depthTextureId;

        public Result<Integer> getDhDepthTextureId() {
            return new Result<>(true, this.depthTextureId);
        }
    }

    /** A call's outcome, as DH's API returns it. */
    public static final class Result<T> {
        public final boolean success;
        public final T payload;

        private Result(boolean success, T payload) {
            this.success = success;
            this.payload = payload;
        }
    }
}
