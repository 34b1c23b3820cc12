/*
 * Renders the confetti cannon's baked model each frame. It moves to the block centre, turns by the
 * block's facing, applies the cannon's own Blockbench transform and draws the model with a single
 * texture. All of this happens inside a pushed pose, so the stack is left as it was found.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.ConfettiCannonBlockEntity;
import com.github.galvatia.theatricalextralights.client.model.ConfettiCannonModel;
import com.github.galvatia.theatricalextralights.pyro.ConfettiCannonOrientation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the confetti cannon's model in its block, turned to the block's facing.
 */
public class ConfettiCannonRenderer implements BlockEntityRenderer<ConfettiCannonBlockEntity> {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("theatricalextralights", "textures/block/confetti_cannon.png");

    private final ConfettiCannonModel model;

    public ConfettiCannonRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new ConfettiCannonModel(context.m_173585_().m_171103_(ConfettiCannonModel.LAYER_LOCATION));
    }

    @Override
    public void m_6922_(ConfettiCannonBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        // Moving to the centre first makes the turn pivot there; without it, the model would swing
        // around the block's corner.
        poseStack.m_252880_(0.5f, 0.5f, 0.5f);
        // The angle is minus the facing's yaw in degrees; for example, a north-facing block turns
        // by -180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-blockEntity.m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_()));
        ConfettiCannonOrientation.applyBlockbenchEntityTransform(poseStack);
        // The four ones leave the texture untinted and opaque.
        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)), packedLight, packedOverlay, 1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }
}
