// Stand-in for Minecraft's ModelPart: a part of a baked model layer; blank (no cubes, no art), so drawing it emits no vertices: it records each draw (the pose and tint) instead.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class ModelPart {
    /** Every draw of this part, in order, for the host to read. */
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(Matrix4f pose, VertexConsumer consumer, float red, float green, float blue, float alpha) {}

    public ModelPart(ModelLayerLocation layer) {}

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        drawn.add(new Drawn(new Matrix4f(poseStack.m_85850_().m_252922_()), consumer, red, green, blue, alpha));
    }
}
