// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MapRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {
    public void render(PoseStack pose, MultiBufferSource buffers, MapId id, MapItemSavedData data, boolean active, int packedLight) {}
}
