/*
 * Draws a moving-head light fixture block entity as three stacked model parts, and draws its
 * beams. renderModel draws a static base, then a pan part, then a tilt part. The pan and tilt
 * parts are turned by values blended between the previous and current tick using partialTicks.
 * beforeRenderBeam rebuilds the same pose through preparePoseStack and sends one or several
 * volumetric beams from a fixed lens point. It also queues a deferred renderer that draws the lens
 * glow and lens quad relative to the camera. renderModel and preparePoseStack must keep identical
 * transform sequences, or the beams and lens drift off the drawn head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.SharplusBlockEntity;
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

// Note: I use a _lot_ of PoseStack here. I encourage you to google what exactly that is

@SuppressWarnings("deprecation")
public class SharplusRenderer extends ExtraLightsFixtureRenderer<SharplusBlockEntity> {

    /**
     * Each model is fetched on the first renderModel call and kept for this renderer's life, so
     * every block entity this renderer draws uses the models of whichever fixture it drew first.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public SharplusRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Builds the pose step by step: mounting and facing steps, the static model, the pan step, the
     * pan model, the tilt step, then the tilt model. Each model is drawn with every step applied
     * before it, so the tilt part inherits the pan turn.
     */
    @Override
    public void renderModel(
        SharplusBlockEntity blockEntity,
        PoseStack poseStack,
        VertexConsumer vertexConsumer,
        Direction facing,
        float partialTicks,
        boolean isFlipped,
        BlockState blockState,
        boolean isHanging,
        int light,
        int overlay
    ) {
        // Load the fixture's three models, unless they're in cache
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        poseStack.m_252880_(0.5f, 0, 0.5f);
        // Only hanging fixtures get the hang-direction turns. A hang direction on the Y axis adds
        // none, while the Z-axis and X-axis directions each take fixed quarter turns whose signs
        // depend on which side the fixture hangs from.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // This 0.5 step and the -0.5 step after the turns are opposites, so the turns pivot
            // about that point instead of shifting the fixture.
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            // With a supporting block present, the fixture supplies its own offsets for that
            // support; without one, a fixed 0.19 step is used instead. The -0.08 step below
            // applies in both cases.
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // Flipping turns the fixture 180 degrees; the 0.5 step before and its negation after keep
        // the turn centred on (0.5, 0.5, 0.5).
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, light, overlay);

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // The pan turn is bracketed by the fixture's pan pivot and its negation, so the part turns
        // about that pivot rather than the origin.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);

        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is blended linearly across the frame: prevPan 10, pan 30 and partialTicks 0.25 give
        // 10 + 20 × 0.25 = 15 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, light, overlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        // The tilt part first takes a fixed 180 degree turn, with its sign reversed when flipped.
        // The blended tilt is then added the same way as pan.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, light, overlay);
    }




    /**
     * Read from client config once, when the renderer is built; it later multiplies the lens alpha
     * in the deferred renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // local position of the lens centre, applied after the fixture's pose transforms
    private static final Vec3 LENS_OFFSET = new Vec3(0.5f, 0.804f, 0.148f);

    // beam angle: at zoom=0 spreadAngle=1 (tight)
    //             at zoom=255 spreadAngle=45 (wide)
    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    @Override
    public void beforeRenderBeam(SharplusBlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int light, int overlay) {
        // With zero or negative intensity the method returns before queuing anything, so neither
        // the beams nor the lens glow and lens quad are drawn.
        if (blockEntity.getIntensity() <= 0) return;

        // gobo value 0 = OPEN
        int goboValue = blockEntity.getGobo();

        // Zoom is blended between ticks and scaled by 255. For prevZoom 100, zoom 200 and
        // partialTicks 0.5 it gives 150 / 255 ≈ 0.59, so spreadAngleDeg ≈ 1 + 44 × 0.59 ≈ 27
        // degrees; only the gobo branch uses it.
        float zoomT = (blockEntity.getPrevZoom()
                + (float)(blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTicks) / 255.0f;
        float spreadAngleDeg = MIN_ANGLE_DEG + 44.0f * zoomT;
        float focusInterpolated = (float) blockEntity.getPrevFocus()
                + (float)(blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        float focusNorm = focusInterpolated / 255.0f;

        if (goboValue == 0) {
            // OPEN — single beam
            PoseStack singlePose = new PoseStack();
            preparePoseStack(blockEntity, singlePose, facing, partialTicks, isFlipped, blockstate, isHanging);
            singlePose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            // Every beam gets a fresh pose stack built by preparePoseStack and moved to
            // LENS_OFFSET, so beams never depend on the basePoseStack passed in.
            PoseStack beamPose = new PoseStack();
            preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
            beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            int color = blockEntity.getColour();
            float intensityNorm = blockEntity.getIntensity() / 255.0f;
            // Intensity is scaled by 255 to a 0..1 factor; the remaining arguments are fixed
            // values that the gobo branch passes as well.
            submitVolumetricBeam(blockEntity, beamPose, partialTicks, 1.0f, 15.0f, GoboLibrary.MACVIP, 0, 0.0f, 1.0f, 1.0f, 0, color, intensityNorm, 0.3f);
        } else {
            // gobo is active — N copies of the beam, evenly spaced around the lens axis.
            // PoseStack mechanics: the rotation on X tilts the beam outward, the rotation
            // on Z before it turns that tilt to a different direction. N iterations = N beams.
            //
            // beamCount grows from 2 with the gobo value
            int beamCount = 2 + (int)(((goboValue - 1) / 255.0f) * 14);
            float goboRot = blockEntity.getGoboRotation();
            // beamCount follows the gobo value: 1 gives 2 + (int)(0 × 14) = 2 beams, and 255 gives
            // 2 + (int)(254 / 255 × 14) = 2 + 13 = 15 beams.
            for (int i = 0; i < beamCount; i++) {
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                // spread beams evenly in a full 360° ring
                float beamRotation = i * (360.0f / beamCount);
                // spin applies only when goboSpin > 0; at 0 the pattern holds fixed
                if (blockEntity.getGoboSpin() > 0) {
                    // The same getGoboRotation value is added to each beam, so the ring turns as a
                    // whole: four beams at 0, 90, 180 and 270 degrees with a rotation of 30 sit at
                    // 30, 120, 210 and 300.
                    beamRotation += goboRot;
                }
                beamPose.m_252781_(Axis.f_252403_.m_252977_(beamRotation));
                beamPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngleDeg));

                int color = blockEntity.getColour();
                float intensityNorm = blockEntity.getIntensity() / 255.0f;
                submitVolumetricBeam(blockEntity, beamPose, partialTicks, 1.0f, 15.0f,
                        GoboLibrary.MACVIP, 0, 0.0f, 1.0f, 1.0f, 0, color, intensityNorm, 0.3f);
            }
        }



        // One deferred renderer is queued per call, holding this block entity and the pose inputs.
        // It runs later with its own stack and camera, so it rebuilds the whole pose from the
        // camera-relative block position.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                poseStack.m_85836_();

                // Move to the block position relative to the camera
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_())
                        .m_82546_(camera.m_90583_());

                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
                // Uses the deferred frame's partialTick rather than the one captured here, so pan
                // and tilt match the frame the lens is drawn in.
                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                // Calculate the beam alpha value after intensity is factored in
                float intensity = blockEntity.getPrevIntensity()
                        + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;

                int color = blockEntity.getColour();
                // Alpha scales the blended intensity by beamOpacity: intensity 128 with
                // beamOpacity 0.5 gives 128 / 255 × 0.5 ≈ 0.25.
                float alpha = intensity / 255 * beamOpacity.floatValue();

                // lens glow
                VertexConsumer glowVc = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                // The glow takes the lens offset inside a bracketed section undone right after, so
                // renderLens below starts from the fixture pose and receives LENS_OFFSET as
                // separate coordinates.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(glowVc, poseStack, color, 0.13f);
                poseStack.m_85849_();

                // lens quad
                renderLens(bufferSource, poseStack, alpha, color,
                        0.2f, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // The reported position comes from the block position only, without the pan, tilt
                // or lens offsets.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    // same transform stack as renderModel so beam rays line up with the lens
    @Override
    public void preparePoseStack(SharplusBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        // These steps match renderModel one for one but draw nothing, so the finished pose equals
        // the one the tilt model is drawn with; callers then add LENS_OFFSET. Any change to the
        // steps in one method must be made in the other as well.
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan and tilt here use the partialTicks passed in, so callers giving different frame
        // fractions get different head poses.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
