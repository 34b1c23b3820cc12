/*
 * Draws a moving-head light fixture as three baked models (static base, pan body, tilt head), each
 * placed by a chain of pose changes built from hang direction, facing, support, flip and
 * interpolated pan and tilt angles. preparePoseStack repeats that same chain without drawing.
 * beforeRenderBeam runs it on a fresh stack to start a volumetric beam at the lens, then queues a
 * lazy renderer that rebuilds the chain relative to the camera to draw the lens glow and lens. The
 * three model fields are filled on first use and reused for every later call on this renderer.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000OrangeBlockEntity;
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

public class Par1000OrangeRenderer extends ExtraLightsFixtureRenderer<Par1000OrangeBlockEntity> {

    /**
     * Baked models are cached per renderer instance, not per block entity, so the first block
     * entity rendered decides which fixture models every later call draws.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Par1000OrangeRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Par1000OrangeBlockEntity blockEntity, PoseStack poseStack, VertexConsumer consumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is looked up only while its field is still null; after the first frame these
        // checks are skipped.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // The +0.5 offset here and the -0.5 offset after the facing rotation make the hang and
        // facing rotations turn about the block's vertical centre line.
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // The 0.5 up and 0.5 down offsets around the hang rotation put its pivot at the
            // block's centre height.
            poseStack.m_85837_(0, 0.5, 0);
            // A hang direction on the Y axis gets no extra rotation. Z-axis hangs turn ±90 degrees
            // about one axis and then 180 degrees about the same axis used for facing. X-axis
            // hangs (EAST or WEST) turn ±90 degrees about a third axis.
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                // When a supporting block exists, the fixture supplies a three-element offset for
                // that block state and support pair. Otherwise a fixed 0.19 lift is used.
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            // This -0.08 applies in both branches, so with no support the net vertical shift is
            // 0.19 - 0.08 = 0.11.
            poseStack.m_85837_(0, -0.08, 0);
        }
        // Flipping turns the fixture 180 degrees about the block centre (0.5, 0.5, 0.5), so it
        // stays inside its own block space.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static base is drawn before any pan or tilt is applied, so it never moves with the
        // head.
        this.minecraftRenderModel(poseStack, consumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        // The pan rotation is wrapped in offsets to and from the fixture's pan pivot, so the body
        // turns about that point rather than the block corner.
        float[] panTransforms = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panTransforms[0], panTransforms[1], panTransforms[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        // Pan is interpolated between ticks. For example, prevPan 10, pan 20 and partialTicks 0.25
        // give 10 + 10 * 0.25 = 12.5 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (currentPan - prevPan) * partialTicks));
        poseStack.m_252880_(-panTransforms[0], -panTransforms[1], -panTransforms[2]);
        // The pan transform stays on the stack, so the tilt below is applied on top of the pan and
        // the head follows the body.
        this.minecraftRenderModel(poseStack, consumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] transforms = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
        // A fixed half turn about the tilt axis precedes the tilt angle, with its sign reversed
        // when the fixture is flipped.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int pickedPrevTilt = blockEntity.getPrevTilt();
        int pickedTilt = blockEntity.getTilt();
        // Tilt uses the same linear interpolation as pan. The int angles become float degrees
        // through multiplication by partialTicks.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pickedPrevTilt + (pickedTilt - pickedPrevTilt) * partialTicks));
        poseStack.m_252880_(-transforms[0], -transforms[1], -transforms[2]);
        this.minecraftRenderModel(poseStack, consumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    /**
     * Lens position in block-local units, in the same space as the tilt head after
     * preparePoseStack has run.
     */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.56f, 0.143f);
    /**
     * Read from the client config once, when this renderer is constructed.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    /**
     * The same 9 degrees is passed as both angle bounds of the volumetric beam.
     */
    private static final float MIN_ANGLE_DEG = 9.0f;
    private static final float MAX_ANGLE_DEG = 9.0f;

    @Override
    public void beforeRenderBeam(Par1000OrangeBlockEntity blockEntity,PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight,int packedOverlay) {
        // With zero or negative intensity, no beam, glow or lens is queued for this frame.
        if (blockEntity.getIntensity() <= 0) return;

        int color = blockEntity.getColour();
        // Intensity is scaled from 0..255 to 0..1. For example, 128 gives about 0.502.
        float intensity = blockEntity.getIntensity() / 255f;
        float coreW = 0.25f;

        // Volumetric beam starting at the lens
        PoseStack beamPose = new PoseStack();
        // A new stack is used, so the beam starts from block-local coordinates with only the
        // fixture chain and lens offset applied, independent of the stack passed in.
        preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
        beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
        submitVolumetricBeam(blockEntity, beamPose, partialTicks, MIN_ANGLE_DEG, MAX_ANGLE_DEG, GoboLibrary.MACVIP, 0, 0.0f, 1.0f, 1.0f,
                0, color, intensity, 0.3f);

        // Lens glow and lens are drawn later, relative to the camera
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // The outer stack calls bracket all the work in this method, so the shared stack
                // handed to lazy renderers is left as it was found.
                poseStack.m_85836_();
                // The block position minus the camera position makes every later offset relative
                // to the camera, which is why this draw cannot reuse the block-entity pose.
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
                Par1000OrangeRenderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                // Unlike the beam, the glow and lens use intensity interpolated between the
                // previous and current values, and read them at draw time.
                float intensity = blockEntity.getPrevIntensity()
                        + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // Alpha is the normalised intensity times the configured opacity. For example,
                // intensity 255 with opacity 0.5 gives 0.5.
                float alpha = intensity / 255f * beamOpacity.floatValue();
                VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                // The inner bracket limits the lens offset to the glow. renderLens gets the pose
                // without the offset and receives the offset as its last three arguments.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                Par1000OrangeRenderer.this.renderLensGlow(builder, poseStack, color, 0.18f);
                poseStack.m_85849_();
                Par1000OrangeRenderer.this.renderLens(bufferSource, poseStack, alpha, color, 0.88f,
                        (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // This position comes from the block position alone, not from the camera-relative
                // offset used in render.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Rebuilds the exact transform chain of renderModel, minus the draw calls, so the beam and
     * lens line up with the drawn tilt head. A change to either chain must be made to both, or the
     * beam will drift away from the model.
     */
    @Override
    public void preparePoseStack(Par1000OrangeBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Rotate the block so it is facing the correct direction
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));

        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);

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
        // This method ends after the tilt rotation, leaving the stack in the tilt head's space,
        // where LENS_OFFSET is then applied.
        float[] panTransforms = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panTransforms[0], panTransforms[1], panTransforms[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (currentPan - prevPan) * partialTicks));
        poseStack.m_252880_(-panTransforms[0], -panTransforms[1], -panTransforms[2]);

        float[] transforms = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int pickedPrevTilt = blockEntity.getPrevTilt();
        int pickedTilt = blockEntity.getTilt();

        poseStack.m_252781_(Axis.f_252529_.m_252977_(pickedPrevTilt + (pickedTilt - pickedPrevTilt) * partialTicks));
        poseStack.m_252880_(-transforms[0], -transforms[1], -transforms[2]);
    }
}
