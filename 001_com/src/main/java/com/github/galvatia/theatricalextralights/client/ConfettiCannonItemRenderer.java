/*
 * Renders the confetti cannon model as an item. It centres the model in the item space, gives the
 * GUI view an extra tilt and shrink, then draws it with the texture the block entity renderer
 * uses. The model is built once in the constructor from its layer and reused on every draw.
 */
package com.github.galvatia.theatricalextralights.client;

import com.github.galvatia.theatricalextralights.client.blockentities.ConfettiCannonRenderer;
import com.github.galvatia.theatricalextralights.client.model.ConfettiCannonModel;
import com.github.galvatia.theatricalextralights.pyro.ConfettiCannonOrientation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ConfettiCannonItemRenderer extends BlockEntityWithoutLevelRenderer {
    private final ConfettiCannonModel model;

    public ConfettiCannonItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
        this.model = new ConfettiCannonModel(models.m_171103_(ConfettiCannonModel.LAYER_LOCATION));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The pose is pushed here and popped after drawing, so the translation, rotations and
        // scale do not leak into the caller's pose.
        poseStack.m_85836_();
        if (displayContext == ItemDisplayContext.GUI) {
            // In the GUI only, the model is centred slightly high, rotated 45 then 20 degrees
            // about two axes, and scaled to 85% so the tilted model fits the slot.
            poseStack.m_252880_(0.5f, 0.55f, 0.5f);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(45f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(20f));
            poseStack.m_85841_(0.85f, 0.85f, 0.85f);
        } else {
            poseStack.m_252880_(0.5f, 0.5f, 0.5f);
        }
        ConfettiCannonOrientation.applyBlockbenchEntityTransform(poseStack);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(ConfettiCannonRenderer.TEXTURE));
        // All four colour factors are 1, so the texture is drawn untinted and fully opaque.
        model.m_7695_(poseStack, consumer, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }
}
