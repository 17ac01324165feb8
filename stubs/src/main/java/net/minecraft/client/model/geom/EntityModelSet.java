// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.EntityModelSet.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The baked entity and block-entity models: the game's layer definitions the mod draws with. */
public class EntityModelSet {
    /** Bakes a fresh copy of the layer, as the game does for each renderer. */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer == ModelLayers.BELL) {
            // BellRenderer's body layer.
            ModelPart body = part(8, 12, 8, new float[][] {{-3, -6, -3, 6, 7, 6}},
                    "bell_base", part(-8, -12, -8, new float[][] {{4, 4, 4, 8, 2, 8}}));
            return part(0, 0, 0, new float[0][], "bell_body", body);
        }
        if (layer == ModelLayers.BREEZE_WIND) {
            // BreezeModel's wind body (the layer also holds the breeze's own body, which nothing here draws).
            ModelPart top = part(0, -6, 0, new float[][] {{-9, -8, -9, 18, 8, 18}, {-6, -8, -6, 12, 8, 12}, {-2.5F, -8, -2.5F, 5, 8, 5}});
            ModelPart mid = part(0, -7, 0, new float[][] {{-6, -6, -6, 12, 6, 12}, {-4, -6, -4, 8, 6, 8}, {-2.5F, -6, -2.5F, 5, 6, 5}}, "wind_top", top);
            ModelPart bottom = part(0, 24, 0, new float[][] {{-2.5F, -7, -2.5F, 5, 7, 5}}, "wind_mid", mid);
            return part(0, 0, 0, new float[0][], "wind_body", part(0, 0, 0, new float[0][], "wind_bottom", bottom));
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** A part at pivot (x, y, z) with boxes {minX, minY, minZ, sizeX, sizeY, sizeZ} and (name, part) children. */
    private static ModelPart part(float x, float y, float z, float[][] boxes, Object... children) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (float[] b : boxes) cubes.add(new ModelPart.Cube(b[0], b[1], b[2], b[0] + b[3], b[1] + b[4], b[2] + b[5]));
        Map<String, ModelPart> named = new LinkedHashMap<>();
        for (int i = 0; i < children.length; i += 2) named.put((String) children[i], (ModelPart) children[i + 1]);
        ModelPart part = new ModelPart(cubes, named);
        part.setPos(x, y, z);
        return part;
    }
}
