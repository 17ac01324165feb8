package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * The backend for vanilla's own cloud renderer, which draws its mesh sampling {@link #CLOUDS}.
 *
 * <p>Each deck gets a texture of its own. Selecting a deck registers that deck's texture under
 * {@link #CLOUDS}, so the cloud pass drawn next samples that deck's pixels.
 */
public final class VanillaCloudBackend implements CloudBackend {

    /** The texture vanilla's cloud pass samples, and the resource pack's mask. */
    static final ResourceLocation CLOUDS = ResourceLocation.withDefaultNamespace("textures/environment/clouds.png");

    /** One texture per deck, indexed by deck; null until the deck's first upload. */
    private final List<DeckTexture> decks = new ArrayList<>();

    /** The deck the next cloud pass draws. */
    private int selected;

    /** The deck texture registered under {@link #CLOUDS}, or null if none of ours is. */
    private DeckTexture shown;

    @Override
    public String name() {
        return "vanilla";
    }

    @Override
    public boolean supportsLayers() {
        return true;
    }

    @Override
    public void upload(NativeImage pixels) {
        upload(0, pixels);
    }

    @Override
    public void upload(int layer, NativeImage pixels) {
        while (decks.size() <= layer) decks.add(null);
        DeckTexture deck = decks.get(layer);
        if (deck == null) {
            // A copy: the controller rewrites and closes its own images.
            NativeImage copy = new NativeImage(NativeImage.Format.RGBA, pixels.getWidth(), pixels.getHeight(), false);
            copy.copyFrom(pixels);
            deck = new DeckTexture(copy);
            decks.set(layer, deck);
            // A deck selected before its first upload is shown as soon as it has pixels.
            if (layer == selected) show(deck);
            return;
        }
        deck.getPixels().copyFrom(pixels);
        deck.upload();
    }

    @Override
    public void selectLayer(int layer) {
        selected = layer;
        // A deck with no pixels yet leaves the texture already registered in place.
        if (layer < decks.size() && decks.get(layer) != null) show(decks.get(layer));
    }

    @Override
    public void onResourceReload() {
        // A reload may have put the pack's own clouds.png back under CLOUDS.
        if (shown != null) show(shown);
    }

    @Override
    public void close() {
        if (shown != null) textures().release(CLOUDS);
        shown = null;
        for (DeckTexture deck : decks) {
            if (deck != null) deck.free();
        }
        decks.clear();
    }

    private void show(DeckTexture deck) {
        textures().register(CLOUDS, deck);
        shown = deck;
    }

    private static TextureManager textures() {
        return Minecraft.getInstance().getTextureManager();
    }

    /**
     * A deck's texture. Registering over a location closes the texture it held, which here is
     * another deck still in use, so only {@link #free} releases one.
     */
    private static final class DeckTexture extends DynamicTexture {
        private boolean freeing;

        DeckTexture(NativeImage pixels) {
            super(pixels);
        }

        @Override
        public void close() {
            if (freeing) super.close();
        }

        @Override
        public void releaseId() {
            if (freeing) super.releaseId();
        }

        void free() {
            freeing = true;
            close();
        }
    }
}
