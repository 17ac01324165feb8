// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

/** Collects vertices, eleven numbers each in {@link VertexConsumer#addVertex}'s order (the ints as their bits). */
public class BufferBuilder implements VertexConsumer {
    private static final int STRIDE = 11;
    private float[] data = new float[STRIDE * 64];
    private int vertices;

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
        if ((vertices + 1) * STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
        int i = vertices++ * STRIDE;
        data[i] = x;
        data[i + 1] = y;
        data[i + 2] = z;
        data[i + 3] = Float.intBitsToFloat(color);
        data[i + 4] = u;
        data[i + 5] = v;
        data[i + 6] = Float.intBitsToFloat(packedOverlay);
        data[i + 7] = Float.intBitsToFloat(packedLight);
        data[i + 8] = normalX;
        data[i + 9] = normalY;
        data[i + 10] = normalZ;
    }

    public int vertexCount() { return vertices; }

    /** Element {@code element} (in addVertex's order) of vertex {@code vertex}; the ints as their bits. */
    public float get(int vertex, int element) { return data[vertex * STRIDE + element]; }
}
