// Stand-in for Minecraft's VertexConsumer: where a renderer emits vertices, one attribute at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7120_(int u, int v);

    void m_5752_();

    default VertexConsumer m_85969_(int packedLight) { return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x(), v.y(), v.z());
    }
}
