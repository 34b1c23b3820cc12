// Stand-in for Minecraft's BufferBuilder: a VertexConsumer that records every finished vertex.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One emitted vertex: position, colour, texture uv, light coordinates. */
    public static final class Vertex {
        public double x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255;
        public float u, v;
        public int lightU, lightV;
    }

    public final List<Vertex> vertices = new ArrayList<>();
    private Vertex current = new Vertex();

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current.x = x;
        current.y = y;
        current.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        current.red = red;
        current.green = green;
        current.blue = blue;
        current.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current.u = u;
        current.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        current.lightU = u;
        current.lightV = v;
        return this;
    }

    @Override
    public void m_5752_() {
        // Finished vertices are kept as objects in a list for tests to read. Minecraft's
        // BufferBuilder writes them into a byte buffer instead.
        vertices.add(current);
        current = new Vertex();
    }
}
