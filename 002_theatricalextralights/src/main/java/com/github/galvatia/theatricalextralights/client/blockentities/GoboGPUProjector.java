package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasGobo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Projects a fixture's gobo where its beam lands: a square of the gobo's texture across the beam at the
 * beam's end, turned by the gobo rotation, in the light's colour and intensity, as wide as the zoom opens
 * the cone (from minAngleDeg at zoom 0 to maxAngleDeg at zoom 255). The head is placed as the gobo
 * renderers' preparePoseStack places it: hanging, facing, support offset, flip, then pan and tilt about
 * their pivots, then the lens offset. The open slot (no gobo texture) projects nothing.
 */
public class GoboGPUProjector {
    /** The render type projected gobos are drawn with: translucent, lit and textured with the gobo. */
    public static RenderType renderType(ResourceLocation goboTexture) {
        return RenderType.m_110497_(goboTexture);
    }

    /** Projects with the block entity's own pan and tilt, eased between ticks. */
    public <B extends BaseLightBlockEntity & HasGobo> void render(B blockEntity, MultiBufferSource buffers, Direction facing, float partialTicks,
                                                                  boolean isFlipped, BlockState state, boolean isHanging, Vec3 lensOffset,
                                                                  float[] panPivot, float[] tiltPivot, float[] structuralTransform,
                                                                  float minAngleDeg, float maxAngleDeg) {
        render(blockEntity, buffers, facing, partialTicks, isFlipped, state, isHanging, lensOffset, panPivot, tiltPivot, structuralTransform,
                minAngleDeg, maxAngleDeg, blockEntity.getPartialPanDeg(partialTicks), blockEntity.getPartialTiltDeg(partialTicks));
    }

    /** Projects with the pan and tilt (degrees) the renderer shows the head at. */
    public <B extends BaseLightBlockEntity & HasGobo> void render(B blockEntity, MultiBufferSource buffers, Direction facing, float partialTicks,
                                                                  boolean isFlipped, BlockState state, boolean isHanging, Vec3 lensOffset,
                                                                  float[] panPivot, float[] tiltPivot, float[] structuralTransform,
                                                                  float minAngleDeg, float maxAngleDeg, float pan, float tilt) {
        ResourceLocation texture = blockEntity.getGoboLibrary().getTexture(blockEntity.getGobo());
        if (texture == null) {
            return;
        }
        PoseStack head = new PoseStack();
        head.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = state.m_61143_(HangableBlock.HANG_DIRECTION);
            head.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() == Direction.Axis.Z) {
                head.m_252781_(Axis.f_252403_.m_252977_(90));
                head.m_252781_(Axis.f_252529_.m_252977_(hangDirection == Direction.SOUTH ? -90 : 90));
            } else if (hangDirection.m_122434_() == Direction.Axis.X) {
                head.m_252781_(Axis.f_252393_.m_252977_(hangDirection == Direction.EAST ? -90 : 90));
            }
            head.m_85837_(0, -0.5, 0);
        }
        head.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        head.m_252880_(-0.5f, 0, -0.5f);
        if (isHanging) {
            head.m_252880_(structuralTransform[0], structuralTransform[1], structuralTransform[2]);
            head.m_85837_(0, -0.08, 0);
        }
        if (isFlipped) {
            head.m_85837_(0.5, 0.5, 0.5);
            head.m_252781_(Axis.f_252403_.m_252977_(180));
            head.m_85837_(-0.5, -0.5, -0.5);
        }
        head.m_252880_(panPivot[0], panPivot[1], panPivot[2]);
        head.m_252781_(Axis.f_252436_.m_252977_(pan));
        head.m_252880_(-panPivot[0], -panPivot[1], -panPivot[2]);
        head.m_252880_(tiltPivot[0], tiltPivot[1], tiltPivot[2]);
        head.m_252781_(Axis.f_252529_.m_252977_(isFlipped ? -180 : 180));
        head.m_252781_(Axis.f_252529_.m_252977_(tilt));
        head.m_252880_(-tiltPivot[0], -tiltPivot[1], -tiltPivot[2]);
        head.m_85837_(lensOffset.f_82479_, lensOffset.f_82480_, lensOffset.f_82481_);
        head.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
        Matrix4f lens = new Matrix4f(head.m_85850_().m_252922_());

        float distance = (float) blockEntity.getDistance();
        float angle = minAngleDeg + (maxAngleDeg - minAngleDeg) * blockEntity.getPartialZoom(partialTicks) / 255f;
        float half = distance * (float) Math.tan(Math.toRadians(angle));
        int rgb = blockEntity.getColour();
        int alpha = (int) blockEntity.getPartialIntensity(partialTicks);
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                Vec3 at = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                Matrix4f m = new Matrix4f(poseStack.m_85850_().m_252922_())
                        .translate((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_).mul(lens);
                VertexConsumer vc = bufferSource.m_6299_(renderType(texture));
                vertex(vc, m, rgb, alpha, -half, half, -distance, 0, 0);
                vertex(vc, m, rgb, alpha, half, half, -distance, 1, 0);
                vertex(vc, m, rgb, alpha, half, -half, -distance, 1, 1);
                vertex(vc, m, rgb, alpha, -half, -half, -distance, 0, 1);
            }

            @Override
            public Vec3 getPos(float partialTick) {
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, int rgb, int alpha, float x, float y, float z, float u, float v) {
        vc.m_252986_(m, x, y, z).m_6122_(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, alpha).m_7421_(u, v).m_85969_(0xF000F0).m_5752_();
    }
}
