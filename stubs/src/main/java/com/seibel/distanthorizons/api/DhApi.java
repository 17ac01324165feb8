// Stand-in for Distant Horizons' com.seibel.distanthorizons.api.DhApi.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;

/** DH's API objects. Config values start unset (null) and the depth texture at 0 until the game sets them. */
public final class DhApi {
    /** What DH publishes once started; the game may set these to null for "not started yet". */
    public static final class Delayed {
        public static Configs configs = new Configs();
        public static RenderProxy renderProxy = new RenderProxy();
    }

    public static final class Configs {
        private final Graphics graphics = new Graphics();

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
