/*
 * Draws a moving-head light fixture and its light output on the client. renderModel draws three
 * baked models (the fixture's static, pan and tilt models) on one pose stack, so each later part
 * carries every transform applied before it, with pan and tilt interpolated between ticks.
 * preparePoseStack repeats the same transform chain without drawing anything, and beforeRenderBeam
 * uses it to start beams at the lens. Beam count, spread and focus come from the block entity's
 * gobo, zoom and focus values. A queued lazy renderer later draws the lens glow and lens disc.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingVL6BlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MovingVL6Renderer extends ExtraLightsFixtureRenderer<MovingVL6BlockEntity> {

    /**
     * The three models are loaded on the first renderModel call and kept for the life of this
     * renderer, so the fixture of the first block entity drawn decides them for every later block
     * entity.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MovingVL6Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }


    /**
     * Steps run in a fixed order: placement (hang direction, facing, support offset, flip), then
     * the static model, then the pan pivot and pan model, then the tilt pivot and tilt model. Each
     * model is drawn before the next part's transforms are added, so the base stays still while
     * pan and tilt stack on top. preparePoseStack copies this chain step for step, so a change
     * here must be made there too or the beams will no longer line up with the head.
     */
    @Override
    public void renderModel(MovingVL6BlockEntity blockEntity, PoseStack poseStack, VertexConsumer builder, Direction rotation, float partialTicks, boolean flipped, BlockState state, boolean hanging, int packedLight, int packedOverlay) {
        if (this.cachedStaticModel == null) this.cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (this.cachedPanModel == null) this.cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (this.cachedTiltModel == null) this.cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        poseStack.m_252880_(0.5F, 0f, 0.5F);
        if(hanging) {
            // The 0.5 offsets before and after the hang rotation make it turn about the block's
            // mid height rather than its floor. A hang direction on the Y axis skips the rotation
            // but still applies both offsets, which cancel out.
            Direction hangingDirection = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(hangingDirection.m_122434_() != Direction.Axis.Y) {
                if(hangingDirection.m_122434_() == Direction.Axis.Z) {
                    if(hangingDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                }else {
                    if(hangingDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.m_122435_()));
        poseStack.m_252880_(-0.5F, 0f, -0.5F);
        // With a supporting block, the fixture supplies an offset for that pairing; without one, a
        // fixed 0.19 is used. The -0.08 is added in both cases.
        if (hanging) {
            Optional<BlockState> supportingState = blockEntity.getSupportingStructure();
            if(supportingState.isPresent()) {
                float[] supportingPosition = blockEntity.getFixture().getTransforms(state, supportingState.get());
                poseStack.m_252880_(supportingPosition[0], supportingPosition[1], supportingPosition[2]);
            }else{
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        // The 180 degree flip is wrapped in offsets of 0.5 and -0.5, so it turns about the block
        // centre and the model stays inside its block.
        if (flipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        minecraftRenderModel(poseStack, builder, state, this.cachedStaticModel, packedLight, packedOverlay);

        // Pan is blended from the previous tick to the current one. For example, prevPan 10, pan
        // 20 and partialTicks 0.25 give 12.5 degrees. The pivot offset is applied before the
        // rotation and its negation after, so the pan model turns about that point.
        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPosition[0], panPosition[1], panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (prevPan + (pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panPosition[0], -panPosition[1], -panPosition[2]);

        minecraftRenderModel(poseStack, builder, state, this.cachedPanModel, packedLight, packedOverlay);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        // The 180 degree base turn of the tilt head takes the opposite sign when flipped, and the
        // interpolated tilt is then added on top, about the tilt pivot.
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) (prevTilt + (tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);

        minecraftRenderModel(poseStack, builder, state, this.cachedTiltModel, packedLight, packedOverlay);
    }

    // =========================================================================
    // Volumetric 3-D beam
    // =========================================================================

    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /** Position of the lens opening on the model (block-local). */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.78125, 0.2f);

    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    /**
     * Nothing is drawn or queued when intensity is zero or below. Zoom and focus are interpolated
     * and scaled by 255. Zoom sets angleDeg from 1 to 45 degrees: zoom 0 gives 1, and zoom 255
     * gives 45. Only the gobo branch uses angleDeg, to splay the beams outward. Each beam gets a
     * new PoseStack built by preparePoseStack, so beams share no transforms with each other.
     */
    @Override
    public void beforeRenderBeam(MovingVL6BlockEntity blockEntity, PoseStack poseStack,
                                 VertexConsumer builder, MultiBufferSource multiBufferSource,
                                 Direction rotation, float partialTicks, boolean flipped,
                                 BlockState state, boolean hanging,
                                 int packedLight, int packedOverlay) {

        if (blockEntity.getIntensity() <= 0) {
            return;
        }

        int goboValue = blockEntity.getGobo();
        int color = blockEntity.getColour();

        float intensity = blockEntity.getIntensity() / 255f;

        int prevZoom = blockEntity.getPrevZoom();
        int zoom = blockEntity.getZoom();
        float zoomT = (prevZoom + (zoom - prevZoom) * partialTicks) / 255f;
        float angleDeg = 1.0f + 44.0f * zoomT;

        int prevFocus = blockEntity.getPrevFocus();
        int focus = blockEntity.getFocus();
        float focusTarget = (prevFocus + (focus - prevFocus) * partialTicks) / 255f;

        float angleGobo = 1.0f;
        float startRadiusDefault = 0.15f;

        if (goboValue == 0) {
            // No gobo — render a single beam centered on the lens
            PoseStack beamPose = new PoseStack();
            preparePoseStack(blockEntity, beamPose, rotation, partialTicks, flipped, state, hanging);
            beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

            float goboScale = 1.0f;

            submitVolumetricBeam(blockEntity, beamPose, partialTicks, angleGobo, 15.0f,
                    GoboLibrary.MACVIP, 0, focusTarget, goboScale, goboScale, 0, color, intensity,
                    startRadiusDefault);
        } else {
            // Gobo active — render several beams arranged in a circle
            // Distribute 2–15 beams based on gobo value (0=open, 1 = 2, 255 = 15)
            int beams = 2 + (int) ((goboValue - 1) / 255f * 14);
            float spin = blockEntity.getGoboRotation();
            for (int i = 0; i < beams; i++) {
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, rotation, partialTicks, flipped, state, hanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // The beams are spaced evenly around the lens. With 4 beams the offsets are 0, 90,
                // 180 and 270. The gobo rotation is added only while the gobo spin is above zero.
                float offset = i * (360f / beams);
                // If gobo is rotating rotate beam
                if (blockEntity.getGoboSpin() > 0) {
                    offset += spin;
                }
                // The spread rotation comes before the zoom tilt, so each beam tips outward by
                // angleDeg in its own direction around the ring.
                beamPose.m_252781_(Axis.f_252403_.m_252977_(offset));
                beamPose.m_252781_(Axis.f_252529_.m_252977_(angleDeg));

                float goboScale = 1.0f;
                submitVolumetricBeam(blockEntity, beamPose, partialTicks, angleGobo, 15.0f,
                        GoboLibrary.MACVIP, goboValue, focusTarget, goboScale, goboScale, i,
                        color, intensity, 0.1f);
            }
        }
        // Queue the lens glow and lens disc to be rendered later.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // This push is paired with the pop at the end of render, so the block offset and
                // fixture transforms added here do not stay on the stack the caller passed in.
                poseStack.m_85836_();
                // The block's position is offset by the camera position, and the stack is
                // translated by that difference before the fixture chain is rebuilt, so the lens
                // is placed relative to the camera.
                Vec3 position = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
                preparePoseStack(blockEntity, poseStack, rotation, partialTick, flipped, state, hanging);

                // Interpolated intensity drives the lens alpha.
                float prevInt = blockEntity.getPrevIntensity();
                float curInt = blockEntity.getIntensity();
                float intensity = prevInt + (curInt - prevInt) * partialTick;
                int color = blockEntity.getColour();
                // Intensity 255 with beamOpacity 0.5 gives a lens alpha of 0.5, and intensity 0
                // gives 0. Only the disc uses this alpha. The glow call receives only the colour
                // and size.
                float lensAlpha = (intensity / 255f) * (float) beamOpacity.floatValue();

                // The glow draws into a consumer taken from the buffer source captured when the
                // renderer was queued. The disc is given the bufferSource passed to render.
                VertexConsumer vertexConsumer = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // ---- Lens glow ----
                float glowSize = 0.13f;
                // The lens offset is pushed and popped only around the glow, because renderLens
                // takes the same offset as explicit coordinates instead.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(vertexConsumer, poseStack, color, glowSize);
                poseStack.m_85849_();

                // Lens disc
                float lensRadius = 0.2f;
                renderLens(bufferSource, poseStack, lensAlpha, color, lensRadius,
                        (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTicks) {
                // Returns the block position's centre, independent of partialTicks.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Builds the same transform chain as renderModel but draws nothing, leaving the stack in the
     * tilt head's frame so callers can add LENS_OFFSET and draw from the lens. It must stay in
     * step with renderModel.
     */
    @Override
    public void preparePoseStack(MovingVL6BlockEntity blockEntity, PoseStack poseStack, Direction rotation, float partialTicks, boolean flipped, BlockState state, boolean hanging) {
        poseStack.m_252880_(0.5F, 0f, 0.5F);

        if (hanging) {
            Direction hangingDirection = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangingDirection.m_122434_() != Direction.Axis.Y) {
                if (hangingDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangingDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (hangingDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.m_122435_()));
        poseStack.m_252880_(-0.5F, 0f, -0.5F);
        // When hanging, this uses the same support-dependent offset as renderModel: the fixture's
        // transform, or 0.19 with no supporting block, then -0.08 in both cases.
        if (hanging) {
            Optional<BlockState> supportingState = blockEntity.getSupportingStructure();
            if (supportingState.isPresent()) {
                float[] supportingPosition = blockEntity.getFixture().getTransforms(state, supportingState.get());
                poseStack.m_252880_(supportingPosition[0], supportingPosition[1], supportingPosition[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (flipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // Pan and then tilt are interpolated with the given partialTicks about their pivots,
        // matching renderModel. The beam and lens callers pass their own partial tick values.
        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPosition[0], panPosition[1], panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (prevPan + (pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panPosition[0], -panPosition[1], -panPosition[2]);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) (prevTilt + (tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);
    }

}
