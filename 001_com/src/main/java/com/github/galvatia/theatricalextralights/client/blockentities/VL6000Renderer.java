/*
 * Draws a moving-head fixture as three stacked baked models (static base, pan yoke, tilt head) and
 * queues its light beam and lens glow. renderModel builds one cumulative pose: it places the
 * fixture for its facing and any hanging mount, draws the base, rotates about the pan pivot and
 * draws the yoke, then rotates about the tilt pivot and draws the head. beforeRenderBeam rebuilds
 * that same pose on a fresh stack with preparePoseStack, which draws nothing, and moves to the
 * lens. It then submits a volumetric beam and registers a lazy renderer for the glow, which
 * rebuilds the pose again relative to the camera. Pan, tilt, focus and the lazy intensity are
 * blended between the previous and current tick by the partial tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.VL6000BlockEntity;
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

/**
 * Renderer for the VL6000 fixture, holding lazily loaded models and a beam opacity read from the
 * client config.
 */
public class VL6000Renderer extends ExtraLightsFixtureRenderer<VL6000BlockEntity> {

    /**
     * The three model caches are filled from the first block entity this renderer draws, and are
     * then reused for every later one.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;
    /**
     * Read once when the renderer is built, so a config value assigned later is not seen here;
     * unboxed with floatValue when the lazy glow alpha is computed.
     */
    private final Double beamOpacity =
            TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Lens position in block units within the fully posed head, used after preparePoseStack so the
     * beam and glow start at the lens.
     */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.812f, 0.275f);
    /**
     * Beam angle range in degrees handed to submitVolumetricBeam together with the normalised
     * focus.
     */
    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    public VL6000Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(
            VL6000BlockEntity blockEntity,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockState,
            boolean isHanging,
            int packedLight,
            int packedOverlay
    ) {
        // Each null check loads its model only once; after the first frame all three are reused.
        if(cachedStaticModel == null){
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if(cachedPanModel == null){
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if(cachedTiltModel == null){
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // The half-block offsets around the rotations make the hang and facing turns pivot about
        // the block's horizontal centre rather than its corner.
        poseStack.m_252880_(0.5f, 0, 0.5f);
        // A fixture hung from a Y-axis direction gets no extra turn; Z directions get two quarter
        // turns whose sign depends on SOUTH, X directions one quarter turn whose sign depends on
        // EAST.
        if(isHanging){
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(hangDirection.m_122434_() != Direction.Axis.Y){
                if(hangDirection.m_122434_() == Direction.Axis.Z){
                    if(hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        // With no supporting structure a fixed 0.19 is used instead of the fixture's own
        // transforms, and 0.08 is then taken off in both cases, so an unsupported hang nets 0.11.
        if(isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        // Flipping turns the fixture 180 degrees about the block's centre point (0.5, 0.5, 0.5).
        if(isFlipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The base is drawn before any pan or tilt is applied, so it never moves with the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        //pan
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // Pan turns about the fixture's pan pivot; for example prevPan 10, pan 20 and partialTicks
        // 0.25 give 10 + 10 × 0.25 = 12.5 degrees.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // The pan model is drawn with the pan applied but before tilt, so the yoke follows pan
        // only.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        //tilt
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // The head gets a half turn whose sign follows isFlipped, and only then the interpolated
        // tilt angle.
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        // The tilt model inherits every earlier transform, so it follows both pan and tilt.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    @Override
    public void beforeRenderBeam(
            VL6000BlockEntity blockEntity,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            MultiBufferSource multiBufferSource,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockstate,
            boolean isHanging,
            int packedLight,
            int packedOverlay
    ) {
        // This check uses only the current intensity, so a fixture that has just dimmed to zero
        // gets no beam or glow for that frame.
        if (blockEntity.getIntensity() <= 0.0f) {
            return;
        }

        float focusInterpolated = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        // Focus is scaled from 0–255 to 0–1; for example 128 gives about 0.502.
        float focusNorm = focusInterpolated / 255.0f;

        // A new stack is used so the beam pose does not depend on the stack the caller passed in.
        PoseStack beamPose = new PoseStack();

        preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
        beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

        // Intensity is scaled from 0–255 to 0–1 for the beam in the same way as focus.
        submitVolumetricBeam(blockEntity, beamPose, partialTicks, MIN_ANGLE_DEG, MAX_ANGLE_DEG, GoboLibrary.MACVIP, 0,
                focusNorm, 1.0f, 1.0f, 0, blockEntity.getColour(), blockEntity.getIntensity() / 255f, 0.4f);

        // The glow is deferred to the lazy render queue, which supplies its own stack and camera
        // at draw time.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // Each push here is matched by a pop at the end, so the queue's stack is left as
                // it was found.
                poseStack.m_85836_();

                // The lazy stack has no block offset, so the block's position minus the camera
                // position places the fixture before the shared pose is rebuilt.
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // Here intensity is blended between ticks; for example intensity 255 with
                // beamOpacity 0.5 gives alpha 0.5.
                float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

                VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // The lens offset is pushed and popped only around the glow, because renderLens
                // takes the same offset as arguments.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(builder, poseStack, color, 0.25f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, alpha, color, 0.3f, (float)LENS_OFFSET.f_82479_, (float)LENS_OFFSET.f_82480_, (float)LENS_OFFSET.f_82481_);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Gives the lazy queue the block's world position for this fixture.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    @Override
    public void preparePoseStack(VL6000BlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if(isHanging){
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(hangDirection.m_122434_() != Direction.Axis.Y){
                if(hangDirection.m_122434_() == Direction.Axis.Z){
                    if(hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if(isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if(isFlipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // The sign of the half turn follows isFlipped, as in renderModel.
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
