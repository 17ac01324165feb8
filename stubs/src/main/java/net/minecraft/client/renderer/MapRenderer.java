// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MapRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws a map as one 128 x 128 quad textured with the map. */
public class MapRenderer {
    /**
     * Unlike the game's renderer, this stub draws no map decorations, ignores active, and neither
     * creates nor refreshes the map's texture.
     */
    public void render(PoseStack pose, MultiBufferSource buffers, MapId id, MapItemSavedData data, boolean active, int packedLight) {
        Matrix4f m = pose.last().pose();
        VertexConsumer out = buffers.getBuffer(RenderType.text(ResourceLocation.withDefaultNamespace("map/" + id.id())));
        float[][] corners = {{0, 128, 0, 1}, {128, 128, 1, 1}, {128, 0, 1, 0}, {0, 0, 0, 0}};
        for (float[] c : corners) {
            Vector3f at = m.transformPosition(new Vector3f(c[0], c[1], -0.01F));
            out.addVertex(at.x, at.y, at.z, -1, c[2], c[3], OverlayTexture.NO_OVERLAY, packedLight, 0.0F, 0.0F, 0.0F);
        }
    }
}
