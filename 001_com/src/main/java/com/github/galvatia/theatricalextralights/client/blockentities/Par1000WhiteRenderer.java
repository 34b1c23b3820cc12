/*
 * Renders a fixture block entity as three baked models: a static base, a pan part and a tilt part.
 * Each part is drawn after more pose steps, so the pan part follows the interpolated pan angle and
 * the tilt part adds the tilt angle on top of it. preparePoseStack repeats the same hang, facing,
 * support, flip, pan and tilt steps without drawing anything. beforeRenderBeam uses it to start a
 * volumetric beam at the lens and to queue a lens glow and lens face that are drawn later,
 * relative to the camera.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000WhiteBlockEntity;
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

public class Par1000WhiteRenderer extends ExtraLightsFixtureRenderer<Par1000WhiteBlockEntity> {
    /**
     * The three model fields start null and are filled from the fixture of the first block entity
     * passed to renderModel. They are then reused on every later call made through this renderer
     * instance.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    /** 3D lense offset */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5f, 0.56f, 0.143f);

    public Par1000WhiteRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Par1000WhiteBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                            Direction facing, float partialTicks, boolean isFlipped, BlockState blockState,
                            boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is looked up only while its field is still null, so the lookup runs once per
        // renderer instance rather than once per frame.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }

        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }

        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // This call and the opposite call after the facing rotation bracket the hang and facing
        // rotations with offsets of 0.5 and -0.5, so those rotations pivot around the block's
        // horizontal centre.
        poseStack.m_252880_(0.5f, 0, 0.5f);

        // Hang if necessary
        if (isHanging) {
            // A hang direction on the Y axis gets no rotation; only the paired vertical offsets of
            // 0.5 and -0.5 apply. Z directions get a ±90 degree turn plus a 180 degree turn on a
            // second axis. The remaining directions get a ±90 degree turn on a third axis, with
            // the sign chosen by EAST.
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() == Direction.Axis.Y) {
            } else if (hangDirection.m_122434_() == Direction.Axis.Z) {
                if (hangDirection == Direction.SOUTH) {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                } else {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                }
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
            } else {
                if(hangDirection == Direction.EAST){
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                }else{
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        // The facing's angle in degrees is applied after the hang rotation, so the fixture turns
        // within the frame the hang step has already set up.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                // The supporting block's state picks the offset from the fixture's transforms.
                // With no support, a fixed 0.19 lift is used. The -0.08 below always applies, so
                // an unsupported hanging fixture ends up 0.11 higher.
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        // Flipping rotates 180 degrees around the centre of the block cell, by offsetting 0.5 on
        // every axis, rotating, then offsetting back.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The static model is drawn before any pan or tilt step, so it never moves with them.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // The pan angle is interpolated between the previous and current tick. For example,
        // prevPan 10, pan 30 and partialTicks 0.25 give 10 + 20 × 0.25 = 15 degrees, applied
        // around the fixture's pan pivot.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // The pan model is drawn after the pan step but before the tilt step, so it turns only
        // with pan.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if(isFlipped){
            // The tilt axis first gets a 180 degree half turn, with its sign reversed when the
            // fixture is flipped. The interpolated tilt angle is then added on top.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        }else{
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        // The tilt model inherits every step above: hang, facing, support, flip, pan and tilt.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * The beam opacity is read from the client config once, when this renderer is constructed, and
     * is used by every later lens draw.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Both angle bounds are 7 degrees, so the range passed to submitVolumetricBeam holds a single
     * value.
     */
    private static final float MIN_ANGLE_DEG = 7;   // narrow
    private static final float MAX_ANGLE_DEG = 7;

    @Override
    public void beforeRenderBeam(Par1000WhiteBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                                 MultiBufferSource multiBufferSource, Direction facing, float partialTicks,
                                 boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight,
                                 int packedOverlay) {
        // With intensity zero or below, this returns before either the beam is submitted or the
        // lens render is queued.
        if (blockEntity.getIntensity() <= 0) return;

        int color = blockEntity.getColour();
        // The 0–255 intensity is mapped to 0–1. For example, 128 gives about 0.502.
        float intensityNorm = blockEntity.getIntensity() / 255.0f;

        float baseRadius = 0.25f;

        // Beam origin at the lens, in the fixture's head orientation
        PoseStack beamPose = new PoseStack();
        // The beam uses a fresh PoseStack, so its placement depends only on the replayed fixture
        // steps and the lens offset, not on the caller's stack.
        preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
        beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

        submitVolumetricBeam(
                blockEntity, beamPose, partialTicks,
                MIN_ANGLE_DEG, MAX_ANGLE_DEG,
                GoboLibrary.MACVIP, 0,
                0.0f,
                1.0f,
                1.0f,
                0,
                color, intensityNorm, 0.30f
        );

        // Lens glow and lens face are drawn later, relative to the camera
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera,
                               float partialTick) {
                poseStack.m_85836_();

                // The lazy stack is offset by the block position minus the camera position, so
                // everything drawn below is placed relative to the camera.
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped,
                        blockstate, isHanging);

                // Unlike the beam, the lens uses an intensity interpolated between the previous
                // and current values, through the lazy render's own partialTick.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // For example, an interpolated intensity of 255 and a beamOpacity of 0.5 give an
                // alpha of 0.5.
                float alpha = (intensity / 255f) * beamOpacity.floatValue();

                VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // The inner push and pop keep the lens offset limited to the glow, so renderLens
                // receives the head pose plus the offset as separate values.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(builder, poseStack, color, 0.18f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, alpha, color, 0.88f,
                        (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);

                // This pops the outer push from the start of render, leaving the lazy stack
                // balanced for later renders.
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // The lazy renderer reports a position derived from the block entity's block
                // position.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Applies the same pose steps as renderModel, in the same order, but draws nothing. Beam and
     * lens placement depend on these two staying in step with each other.
     */
    @Override
    public void preparePoseStack(Par1000WhiteBlockEntity blockEntity, PoseStack poseStack, Direction facing,
                                 float partialTicks, boolean isFlipped, BlockState blockState,
                                 boolean isHanging) {
        poseStack.m_252880_(0.5f, 0, 0.5f);

        // Hang if necessary
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() == Direction.Axis.Y) {
            } else if (hangDirection.m_122434_() == Direction.Axis.Z) {
                if (hangDirection == Direction.SOUTH) {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                } else {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                }
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
            } else {
                if(hangDirection == Direction.EAST){
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                }else{
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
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

        // Pan rotation
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // Tilt rotation
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        }else{
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
