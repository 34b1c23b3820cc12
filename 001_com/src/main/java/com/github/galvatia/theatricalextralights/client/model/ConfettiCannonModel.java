/*
 * Entity model of the confetti cannon: a model part tree baked for LAYER_LOCATION, drawn by
 * passing the caller's pose, buffer, light, overlay and colour to its root.
 */
package com.github.galvatia.theatricalextralights.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The confetti cannon's entity model: its baked root part, drawn whole.
 */
public class ConfettiCannonModel extends Model {
    /**
     * Key the root part is baked from; the layer's definition must be registered under the same
     * key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("theatricalextralights", "confetti_cannon"), "main");

    private final ModelPart root;

    public ConfettiCannonModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Drawing the root draws its child parts with it.
        root.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
