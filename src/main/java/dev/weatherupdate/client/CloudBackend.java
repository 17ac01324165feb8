package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * How the controller gets the field onto the screen.
 *
 * <p>The controller generates pixels on the CPU; the backend decides how they reach the GPU.
 */
public interface CloudBackend {

    /** The backend's name, for logging. */
    String name();

    /** Uploads the pixels to wherever this backend reads its clouds from. */
    void upload(NativeImage pixels);

    /** Called after a resource reload so the backend can re-find its texture. */
    void onResourceReload();

    /** Direct the next {@link #upload} at one of the stacked decks. */
    default void selectLayer(int layer) {
        // No per-layer addressing by default.
    }

    /** Upload {@code pixels} as deck {@code layer}; by default only deck 0 is uploaded. */
    default void upload(int layer, NativeImage pixels) {
        // Decks other than 0 are dropped here, not drawn into deck 0, so a backend that keeps this
        // default shows only the base deck.
        if (layer != 0) return;
        upload(pixels);
    }

    /**
     * Whether {@link #upload(int, NativeImage)} genuinely addresses extra decks. When false the
     * controller resolves any configuration to one deck.
     */
    default boolean supportsLayers() {
        // The default upload keeps deck 0 only, so the controller clamps the layer count to 1.
        return false;
    }

    /** Release anything this backend owns natively. */
    default void close() {
        // Nothing to release by default.
    }
}
