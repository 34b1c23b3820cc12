/*
 * Draws a light fixture as three baked models (static base, pan part, tilt part), each drawn after
 * the pan and tilt angles for the current frame are applied. While the intensity is above zero, it
 * also sends a narrow volumetric beam through a gobo mask and queues a lens disc with a glow to be
 * drawn later. preparePoseStack repeats renderModel's transform chain without drawing, so the beam
 * and the queued lens start from the same pose as the drawn head. The three models are loaded on
 * the first render and kept for the life of the renderer instance.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000PurpleBlockEntity;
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

public class Par1000PurpleRenderer extends ExtraLightsFixtureRenderer<Par1000PurpleBlockEntity> {

    /**
     * Filled in on the first renderModel call and then reused. A renderer instance therefore
     * always draws the models of the first fixture it saw.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Par1000PurpleRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Par1000PurpleBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is fetched only while its field is still null, so the platform lookup runs
        // once per model rather than every frame.
        if (cachedStaticModel == null) cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null) cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null) cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // This step and its negative counterpart after the facing rotation bracket the rotations.
        // The block turns about its horizontal centre rather than its corner.
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Hanging rotations
            poseStack.m_85837_(0, 0.5, 0);
            // For north and south hangs, the pose turns ±90° about one axis and then 180° about
            // the axis that facing and pan also use. East and west hangs get a single ±90° turn
            // about a third axis.
            if (hangDirection.m_122434_() != Direction.Axis.Y) { // Up and down behaves like a mounted light
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if (hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            // Undoes the half-block vertical offset applied before the hang rotations, so those
            // rotations pivot at mid-height of the block.
            poseStack.m_85837_(0, -0.5, 0);
        }
        // The facing rotation comes after the hang rotations, so it turns the already-hung
        // fixture.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                // The fixture supplies an offset that depends on both its own state and the
                // supporting block's state. Only the first three array entries are read.
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                // With no supporting structure, a fixed 0.19 offset is used instead. The -0.08
                // step below applies in both cases.
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        // Rotates 180° about the block centre (0.5, 0.5, 0.5) and then shifts back, so an
        // upside-down fixture stays inside its own block space.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static base is drawn before any pan or tilt is applied, so it never moves with the
        // head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        float[] panRotation = blockEntity.getFixture().getPanRotationPosition();
        // The pivot offset is applied, the pan angle follows, and the offset is negated. The pan
        // therefore turns about the fixture's pan point.
        poseStack.m_252880_(panRotation[0], panRotation[1], panRotation[2]);
        int lastPan = blockEntity.getPrevPan();
        int targetPan = blockEntity.getPan();
        // Linear interpolation between the previous and current pan. For example, prevPan 10, pan
        // 20 and partialTicks 0.25 give 10 + 10 × 0.25 = 12.5°.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(lastPan + (targetPan - lastPan) * partialTicks));
        poseStack.m_252880_(-panRotation[0], -panRotation[1], -panRotation[2]);
        // The pan model is drawn with the pan already on the stack. The tilt transforms below
        // build on top of it, so the tilt part inherits the pan.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        float[] tiltRotationPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPosition[0], tiltRotationPosition[1], tiltRotationPosition[2]);
        // The fixed 180° base tilt changes sign for flipped fixtures, which matches the flip
        // applied earlier.
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int lastTilt = blockEntity.getPrevTilt();
        int targetTilt = blockEntity.getTilt();
        // Interpolated the same way as pan. For example, prevTilt 0, tilt 90 and partialTicks 0.5
        // give 45°.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(lastTilt + (targetTilt - lastTilt) * partialTicks));
        poseStack.m_252880_(-tiltRotationPosition[0], -tiltRotationPosition[1], -tiltRotationPosition[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    // -------------------------
    // Par 1000 Purple - Dynamic Beam + Light Cone
    // Uses the ExtraLights MAC Viper gobo mask.
    // -------------------------

    // Beam opacity from the client config
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Narrow “viper” beam. Same angle for both ends -> parallel sides.
    private static final float MIN_ANGLE_DEG = 7.0f;
    /**
     * Both angles go to submitVolumetricBeam as its angle range.
     */
    private static final float MAX_ANGLE_DEG = 7.0f;

    @Override
    public void beforeRenderBeam(
            Par1000PurpleBlockEntity be,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            MultiBufferSource bufferSource,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockState,
            boolean isHanging,
            int packedLight,
            int packedOverlay
    ) {
        // If light is off, do nothing (no beam)
        if (be.getIntensity() <= 0) return;

        int color = be.getColour();
        // Scales the 0–255 intensity to 0–1. For example, 255 gives 1.0 and 128 gives about 0.502.
        float intensity = be.getIntensity() / 255.0f;

        float baseRadius = 0.25f;

        // Build pose and step to the lens position
        PoseStack beamPose = new PoseStack();
        // A fresh stack carries none of the caller's poseStack transforms, so the beam pose comes
        // only from preparePoseStack and the lens offset.
        preparePoseStack(be, beamPose, facing, partialTicks, isFlipped, blockState, isHanging);
        beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

        submitVolumetricBeam(
                be,
                beamPose,
                partialTicks,
                MIN_ANGLE_DEG,
                MAX_ANGLE_DEG,
                GoboLibrary.MACVIP, // MAC Viper gobo mask
                0,
                0.0f,
                1.0f,
                1.0f,
                0,
                color,              // gel color
                intensity,          // dimmer level
                0.3f                // haze
        );


        // Queue the lens and the glow behind it to be rendered later
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            // Runs later, once the lazy renderer pass comes around, and receives its own buffer
            // source, pose stack, camera and partial tick. The angles and intensity used here are
            // read again at that time.
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource1, PoseStack poseStack1, Camera camera, float f) {
                poseStack1.m_85836_();
                // Camera relative position
                var pos = Vec3.m_82528_(be.m_58899_()).m_82546_(camera.m_90583_());
                poseStack1.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

                // Mirror the world transform used for the beam
                preparePoseStack(be, poseStack1, facing, f, isFlipped, blockState, isHanging);

                // Interpolated dimmer and color
                float dim = be.getPrevIntensity() + (be.getIntensity() - be.getPrevIntensity()) * f;
                int col = be.getColour();
                // With dim 150 and an opacity of 1.0, alpha is 150 / 255 ≈ 0.59. A dim of 0 gives
                // a fully transparent lens.
                float alpha = (dim / 255.0f) * beamOpacity.floatValue();

                // The glow and the lens disc both draw into the lazy render's bufferSource1.
                VertexConsumer beamBuilder = bufferSource1.m_6299_(Beam2DRenderTypes.getBeam());

                // This call and the one after renderLensGlow bracket the lens offset so it only
                // affects the glow. renderLens receives the same offset as arguments instead.
                poseStack1.m_85836_();
                // Lens center offset
                poseStack1.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Glow behind the lens
                renderLensGlow(beamBuilder, poseStack1, col, 0.18f);

                poseStack1.m_85849_();

                // Lens disc
                renderLens(bufferSource1, poseStack1, alpha, col, 0.88f, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);

                poseStack1.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Built from the block position alone, so it does not follow pan, tilt or the lens
                // offset.
                return be.m_58899_().m_252807_();
            }
        });
    }

    // Apply the same fixture/rig transforms used by the model so the beam stays locked to the head orientation.
    @Override
    public void preparePoseStack(Par1000PurpleBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        // This must match renderModel's transform sequence step for step. Any change there has to
        // be copied here, or the beam and lens will drift away from the drawn head.
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Hanging rotations
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) { // Up and down behaves like a mounted light
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if (hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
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
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // Pan and tilt are interpolated with the partialTicks passed in. The lazy renderer passes
        // its own value, so the lens can differ slightly from the beam pass in the same frame.
        float[] panRotation = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotation[0], panRotation[1], panRotation[2]);
        int lastPan = blockEntity.getPrevPan();
        int targetPan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(lastPan + (targetPan - lastPan) * partialTicks));
        poseStack.m_252880_(-panRotation[0], -panRotation[1], -panRotation[2]);
        float[] tiltRotationPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPosition[0], tiltRotationPosition[1], tiltRotationPosition[2]);
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int lastTilt = blockEntity.getPrevTilt();
        int targetTilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(lastTilt + (targetTilt - lastTilt) * partialTicks));
        poseStack.m_252880_(-tiltRotationPosition[0], -tiltRotationPosition[1], -tiltRotationPosition[2]);
    }

    // Lens center relative to the block origin
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.56f, 0.143f);

}
