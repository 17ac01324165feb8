// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** A part of a model: boxes in model pixels (1/16 block) around its pivot, and named child parts. */
public final class ModelPart {
    /** Each face's corners (bit 4 = max x, 2 = max y, 1 = max z), counter-clockwise seen from outside, and its normal. */
    private static final int[][] FACES = {{0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 1, 3, 2}, {4, 6, 7, 5}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<ModelPart.Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<ModelPart.Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) { render(pose, buffer, light, overlay, -1); }

    /** Draws the boxes of this part and its children, each face a quad, in ARGB {@code color}. */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        PoseStack.Pose last = pose.last();
        for (ModelPart.Cube cube : cubes) {
            for (int face = 0; face < 6; face++) {
                Vector3f normal = last.normal().transform(new Vector3f(NORMALS[face])).normalize();
                for (int corner : FACES[face]) {
                    Vector4f at = last.pose().transform(new Vector4f(
                            ((corner & 4) == 0 ? cube.minX : cube.maxX) / 16.0F,
                            ((corner & 2) == 0 ? cube.minY : cube.maxY) / 16.0F,
                            ((corner & 1) == 0 ? cube.minZ : cube.maxZ) / 16.0F, 1.0F));
                    buffer.addVertex(at.x, at.y, at.z, color, 0.0F, 0.0F, overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /** A box from (minX, minY, minZ) to (maxX, maxY, maxZ), in model pixels. Texture coordinates are not modelled. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}
}
