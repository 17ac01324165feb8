// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

/** How a batch of vertices is drawn: by name, the texture it samples and that texture's scroll offset. */
public abstract class RenderType {
    private static final ResourceLocation CLOUDS_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/clouds.png");
    final String name;
    private final ResourceLocation texture;
    private final float u;
    private final float v;

    private RenderType(String name, ResourceLocation texture, float u, float v) {
        this.name = name;
        this.texture = texture;
        this.u = u;
        this.v = v;
    }

    private static RenderType create(String name, ResourceLocation texture, float u, float v) { return new RenderType(name, texture, u, v) {}; }

    public static RenderType entitySolid(ResourceLocation texture) { return create("entity_solid", texture, 0.0F, 0.0F); }
    public static RenderType breezeWind(ResourceLocation texture, float u, float v) { return create("breeze_wind", texture, u, v); }
    public static RenderType text(ResourceLocation texture) { return create("text", texture, 0.0F, 0.0F); }
    public static RenderType clouds() { return create("clouds", CLOUDS_LOCATION, 0.0F, 0.0F); }

    /** Binds the texture to the shader's first sampler. */
    public void setupRenderState() {
        // Only binds the texture, whereas the game's render types also set shader, blending, depth
        // and other state.
        if (texture != null) RenderSystem.setShaderTexture(0, texture);
    }

    @Override
    public boolean equals(Object o) {
        // Equal by name, texture and scroll here, whereas the game's render types compare by
        // identity.
        return o instanceof RenderType t && name.equals(t.name) && Objects.equals(texture, t.texture) && u == t.u && v == t.v;
    }

    @Override
    public int hashCode() { return Objects.hash(name, texture, u, v); }

    @Override
    public String toString() { return "RenderType[" + name + ":" + texture + "]"; }
}
