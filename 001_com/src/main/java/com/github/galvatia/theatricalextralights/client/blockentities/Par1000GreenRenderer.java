/*
 * Draws a moving-head light fixture as three baked parts (a fixed base, a part that pans and a
 * part that tilts) and adds a light beam plus lens glow from its lens. renderModel builds one pose
 * chain: hang orientation, facing, hanging offsets, optional flip, then the pan and tilt turns,
 * drawing each part as soon as its transforms are in place. preparePoseStack repeats that chain
 * without drawing, so beam and lens code can reach the lens pose on a stack of their own.
 * beforeRenderBeam uses it twice: once at once for the volumetric beam, and once inside a lazy
 * renderer that runs later against the camera.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000GreenBlockEntity;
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
 * The three cached models belong to the renderer instance, not to a block entity, so every block
 * entity this renderer draws shares them.
 */
public class Par1000GreenRenderer extends ExtraLightsFixtureRenderer<Par1000GreenBlockEntity> {
    /**
     * Each cache is filled on the first renderModel call and never reloaded, so it holds the
     * models of the first fixture rendered.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Par1000GreenRenderer(BlockEntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /** Lens emission point in local model space. */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.56f, 0.143f);

    /**
     * Each rotation is wrapped in a translate to a pivot and a translate back, so the part turns
     * about that pivot and not the model origin. preparePoseStack repeats these steps one for one;
     * if one changes and the other does not, the beam and lens drift off the drawn lens.
     */
    @Override
    public void renderModel(Par1000GreenBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                            Direction facing, float partialTicks, boolean isFlipped, BlockState blockState,
                            boolean isHanging, int packedLight, int packedOverlay) {
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Lifting by 0.5 before the hang rotation and lowering after it makes that rotation
            // pivot on the block centre. A hang direction on the Y axis skips the rotation and
            // leaves the fixture upright.
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
                    // Hangs toward north or south get this extra half turn after the quarter turn;
                    // east and west hangs get only their quarter turn.
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
        // A fixture hanging from a known support takes its offset from the fixture for that
        // support state. Without one it rises a fixed 0.19. Both cases then drop 0.08, so an
        // unsupported fixture ends 0.11 above where it started.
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
            // The flip is a half turn about an axis through the block centre (0.5, 0.5, 0.5),
            // which keeps the flipped model inside the same block.
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The base is drawn before any pan or tilt, so it stays fixed while the head moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        float[] panRotationPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPos[0], panRotationPos[1], panRotationPos[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is blended between the last tick and this one for smooth motion. With prevPan 10,
        // pan 20 and partialTicks 0.25 the turn is 10 + 10 × 0.25 = 12.5 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panRotationPos[0], -panRotationPos[1], -panRotationPos[2]);
        // The pan rotation stays on the stack, so the tilt part drawn next inherits it and turns
        // on top of it.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        float[] tiltRotationPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPos[0], tiltRotationPos[1], tiltRotationPos[2]);
        // A half turn comes before the blended tilt. Its sign is reversed when the fixture is
        // flipped.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // Blended like pan: prevTilt 0, tilt 40 and partialTicks 0.5 give 20 degrees.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltRotationPos[0], -tiltRotationPos[1], -tiltRotationPos[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    // ---- Beam rendering ---------------------------------------------------
    // A volumetric beam from the lens, plus a lens glow and lens drawn later.

    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    /**
     * The same value is passed as both the lower and upper angle, so the beam spread given to
     * submitVolumetricBeam stays the same.
     */
    private static final float MIN_ANGLE_DEG = 7f;
    private static final float MAX_ANGLE_DEG = 7f;

    /**
     * Both the beam and the later lens render are skipped when intensity is zero or below, so a
     * dark fixture shows neither.
     */
    @Override
    public void beforeRenderBeam(Par1000GreenBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                                 MultiBufferSource multiBufferSource, Direction facing, float partialTicks,
                                 boolean isFlipped, BlockState blockstate, boolean isHanging,
                                 int packedLight, int packedOverlay) {
        if (blockEntity.getIntensity() <= 0f) return;

        int color = blockEntity.getColour();
        // Scales the stored intensity to a fraction of 255, so 255 gives 1.0 and 51 gives 0.2.
        // This uses the current tick's value, while the lazy render blends it.
        float intensityNorm = blockEntity.getIntensity() / 255f;
        float beamLength = 0.25f;

        // This starts from a fresh stack, not the caller's, so the beam pose is built from the
        // block's local origin.
        PoseStack beamPose = new PoseStack();
        preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
        // After the full pan and tilt chain, this moves to the lens point, so the beam starts at
        // the lens whatever the head's angle.
        beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
        submitVolumetricBeam(blockEntity, beamPose, partialTicks,
                MIN_ANGLE_DEG, MAX_ANGLE_DEG, GoboLibrary.MACVIP, 0,
                0f, 1f, 1f, 0, color, intensityNorm, 0.30f);

        // ---- Lens glow and lens, drawn as a lazy render --------------------
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // The lazy renderer gets its own stack. It pushes here and pops at the end, so the
                // block-relative transforms do not leak into whatever that stack draws next.
                poseStack.m_85836_();
                // The block position minus the camera position places the fixture relative to the
                // camera before the usual pose chain is applied.
                Vec3 pos = Vec3.m_82528_(blockEntity.m_58899_());
                Vec3 relativePos = pos.m_82546_(camera.m_90583_());
                poseStack.m_85837_(relativePos.f_82479_, relativePos.f_82480_, relativePos.f_82481_);
                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                // Intensity is blended across the tick. With prev 100, current 200 and partialTick
                // 0.5 it gives 150, which becomes about 0.588 and is then scaled by the beam
                // opacity from the configuration.
                float intensity = blockEntity.getPrevIntensity() +
                        (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // Only the lens uses this scaled value; the glow below takes the colour alone.
                float effectiveIntensity = intensity / 255f * beamOpacity.floatValue();

                VertexConsumer beamBuffer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // The lens offset is pushed only around the glow. renderLens gets the offset as
                // arguments, and popping first stops it being applied twice.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(beamBuffer, poseStack, color, 0.18f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, effectiveIntensity, color, 0.88f,
                        (float) LENS_OFFSET.f_82479_,
                        (float) LENS_OFFSET.f_82480_,
                        (float) LENS_OFFSET.f_82481_);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // This reports the block centre, not the lens position computed in render.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * The same transforms as renderModel, without the draws, leaving the stack at the tilt part's
     * pose, where LENS_OFFSET is measured. It only adds to the given stack and pushes nothing, so
     * callers must push and pop around it themselves.
     */
    @Override
    public void preparePoseStack(Par1000GreenBlockEntity blockEntity, PoseStack poseStack, Direction facing,
                                 float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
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
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // Pan and tilt are always applied here, because the lens sits on the tilt part.
        float[] panRotationPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPos[0], panRotationPos[1], panRotationPos[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panRotationPos[0], -panRotationPos[1], -panRotationPos[2]);
        float[] tiltRotationPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPos[0], tiltRotationPos[1], tiltRotationPos[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // The tilt pivot translate that follows restores the origin, so a later LENS_OFFSET
        // translate lands in the tilt part's model space.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltRotationPos[0], -tiltRotationPos[1], -tiltRotationPos[2]);
    }

}
