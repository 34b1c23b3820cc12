/*
 * Draws a moving-head scanning fixture as three stacked models (static base, pan yoke, tilt head).
 * On the beam pass it sends out either one plain volumetric beam or a ring of tilted beams from
 * the lens, then queues a lens glow and lens to draw later. renderModel and preparePoseStack build
 * the same chain of pose steps: centre and hang orientation, facing, support offsets, flip, then
 * pan about the fixture's pan pivot and tilt about its tilt pivot. A change to one of them must be
 * mirrored in the other, or beams and lens drift from the drawn head. Pan, tilt, zoom, focus and
 * intensity are blended between previous and current values by the partial tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingScanBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MovingScanRenderer extends ExtraLightsFixtureRenderer<MovingScanBlockEntity> {
    /**
     * The three baked models are looked up from the fixture on first use and then reused for every
     * block entity this renderer draws, since they are filled only while null and never cleared.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;
    public MovingScanRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Draws the static, pan and tilt models in that order on one pose, each step stacking on the
     * last. So the pan model inherits facing and flip, and the tilt model also inherits the pan
     * rotation.
     */
    @Override
    public void renderModel(MovingScanBlockEntity blockEntity, PoseStack poseStack, VertexConsumer buffer,
                            Direction direction, float v, boolean flipped, BlockState blockState, boolean isHanging,
                            int light, int overlay) {
        if(cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if(cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if(cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // The hang and facing rotations sit between this offset and the opposite one below, so
        // they turn the fixture about the block's vertical centre line rather than its corner.
        poseStack.m_252880_(0.5f, 0, 0.5f);

        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // MAGIC NUMBER TRANSLATIONS
            poseStack.m_85837_(0, 0.5, 0);
            // A hang direction on the Y axis needs no extra rotation; Z directions get two
            // rotations and X directions one, each about a point half a block up set by the
            // surrounding pair of offsets.
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
                } else {
                    if (hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if(isHanging) {
            var value = blockEntity.getSupportingStructure();
            if(value.isPresent()) {
                // With a supporting structure the fixture supplies a three-value offset for this
                // block state; without one a fixed 0.19 rise is used. The -0.08 drop below applies
                // in both cases, so no support gives a net 0.11 lift.
                var transforms = blockEntity.getFixture().getTransforms(blockState, value.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                // use the other transforms
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // Flipping turns the model half a turn about the block's centre point, since the move to
        // (0.5, 0.5, 0.5) is undone right after the rotation.
        if (flipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        minecraftRenderModel(poseStack, buffer, blockState, cachedStaticModel, light, overlay);

        // Pan turns about the fixture's pivot by moving to it, rotating and moving back. The
        // static model is already drawn at this point, so only the pan and tilt models turn.
        var panRotationPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPos[0], panRotationPos[1], panRotationPos[2]);
        // Linear blend between the last two ticks by the partial tick v: prevPan 10, pan 30 and v
        // 0.25 give 15 degrees.
        var panDegrees = blockEntity.getPrevPan() + ((blockEntity.getPan() - blockEntity.getPrevPan()) * v);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(panDegrees));
        poseStack.m_252880_(-panRotationPos[0], -panRotationPos[1], -panRotationPos[2]);
        minecraftRenderModel(poseStack, buffer, blockState, cachedPanModel, light, overlay);

        var tiltRotationPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPos[0], tiltRotationPos[1], tiltRotationPos[2]);
        // The half-turn base for tilt takes the opposite sign when flipped, matching the flip
        // applied earlier, before the interpolated tilt angle is added.
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        var tiltDegrees = blockEntity.getPrevTilt() + ((blockEntity.getTilt() - blockEntity.getPrevTilt()) * v);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltDegrees));
        poseStack.m_252880_(-tiltRotationPos[0], -tiltRotationPos[1], -tiltRotationPos[2]);

        minecraftRenderModel(poseStack, buffer, blockState, cachedTiltModel, light, overlay);
    }

    /**
     * Read from the client config once, when the renderer is constructed; it scales the lens
     * opacity in the lazy render below.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Local-space position of the lens face
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.78125, 0.023f);

    // Beam angle range passed to the volumetric beam.
    private static final float MIN_ANGLE_DEG = 1.0f;
    /**
     * MAX_ANGLE_DEG is passed as the beam angle for every beam, while MIN_ANGLE_DEG only sets the
     * smallest outward tilt in the ring.
     */
    private static final float MAX_ANGLE_DEG = 15.0f;

    /**
     * Builds a fresh pose for each beam from preparePoseStack plus the lens offset instead of
     * using basePoseStack, so every beam starts from the same lens position on the tilted head.
     */
    @Override
    public void beforeRenderBeam(MovingScanBlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer buffer,
                                 MultiBufferSource multiBufferSource, Direction direction, float v, boolean flipped,
                                 BlockState blockState, boolean isHanging, int light, int overlay) {
        // Skip beam rendering for blackout fixtures.
        if (blockEntity.getIntensity() <= 0) return;

        int goboWheel = blockEntity.getGobo();
        int color = blockEntity.getColour();
        // The 0..255 intensity becomes 0..1; for example, 51 gives 0.2.
        float intensity = blockEntity.getIntensity() / 255f;
        // Zoom is blended like pan and mapped to 0..1. The spread then runs from 1 degree at zoom
        // 0 to 45 degrees at 255; zoom 127.5 gives 23 degrees.
        float zoomFactor = (blockEntity.getPrevZoom() + ((blockEntity.getZoom() - blockEntity.getPrevZoom()) * v)) / 255f;
        float spreadAngleDeg = MIN_ANGLE_DEG + 44f * zoomFactor;

        float focusRaw = blockEntity.getPrevFocus() + ((blockEntity.getFocus() - blockEntity.getPrevFocus()) * v);
        // Focus is blended between ticks and passed on to each beam as a 0..1 factor.
        float focusFactor = focusRaw / 255f;

        float coneWidth = 0.15f;

        // Gobo value 0 selects a single straight beam; any other value switches to the ring of
        // tilted beams.
        if (goboWheel == 0) {
            // Gobo out: single plain beam
            PoseStack poseStack = new PoseStack();
            preparePoseStack(blockEntity, poseStack, direction, v, flipped, blockState, isHanging);
            poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            submitVolumetricBeam(blockEntity, poseStack, v, 1.0f, MAX_ANGLE_DEG,
                    GoboLibrary.MACVIP, 0, focusFactor,
                    1, 1, 0, color, intensity, coneWidth);
        } else {
            // Gobo in: multiple beams
            // Distribute beam count evenly across 1 to 255 showing more beams with increasing value
            int totalBeams = 2 + (int)(((goboWheel - 1) / 255f) * (16 - 2));
            float baseRotation = blockEntity.getGoboRotation();

            // Beam count follows the formula above. Gobo 1 gives 2 beams, and 128 gives 2 +
            // (int)(127/255*14) = 8. Gobo 255 gives 15, because the cast truncates 13.94.
            for (int beamIndex = 0; beamIndex < totalBeams; beamIndex++) {
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, direction, v, flipped, blockState, isHanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Place beams in a ring around the lens
                float ringAngle = beamIndex * (360f / totalBeams);
                // The gobo rotation is added only while gobo spin is positive; otherwise the ring
                // stays fixed at multiples of the ring step.
                if (blockEntity.getGoboSpin() > 0) {
                    ringAngle += baseRotation;
                }
                // Each beam is first rotated by its ring angle, so the outward tilt that follows
                // points a different way per beam; with 8 beams the step is 45 degrees.
                beamPose.m_252781_(Axis.f_252403_.m_252977_(ringAngle));

                // Tilt each beam outward by the spread angle
                float tiltAngle = spreadAngleDeg;
                beamPose.m_252781_(Axis.f_252529_.m_252977_(tiltAngle));

                // The beam index goes to the volumetric beam along with the gobo value, and each
                // ring beam uses a 0.1 cone width.
                submitVolumetricBeam(blockEntity, beamPose, v, 1.0f, MAX_ANGLE_DEG,
                        GoboLibrary.MACVIP, goboWheel, focusFactor,
                        1, 1, beamIndex, color, intensity, 0.1f);
            }
        }

        // Lens is rendered later, relative to the fixture origin
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // Paired with the last call in this method so the camera offset and fixture pose
                // do not carry over into later lazy renders.
                poseStack.m_85836_();
                // The lazy pass works relative to the camera, so block position minus camera
                // position places the fixture. The pose chain is then rebuilt with this frame's
                // partial tick.
                Vec3 lensPos = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(lensPos.f_82479_, lensPos.f_82480_, lensPos.f_82481_);
                MovingScanRenderer.this.preparePoseStack(blockEntity, poseStack, direction, partialTick, flipped, blockState, isHanging);

                float lfIntensity = blockEntity.getPrevIntensity() + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick);
                int lfRed = blockEntity.getColour();
                // Lens opacity is blended intensity over 255 times the configured beam opacity;
                // intensity 255 with beamOpacity 0.5 gives 0.5.
                float opacity = (lfIntensity / 255.0f) * beamOpacity.floatValue();
                VertexConsumer lensGlow = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // The glow is drawn inside its own nested pair of calls, so its lens offset is
                // undone before renderLens, which receives the offset as separate values instead.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(lensGlow, poseStack, lfRed, 0.13f);
                poseStack.m_85849_();

                MovingScanRenderer.this.renderLens(bufferSource, poseStack, opacity, lfRed, 0.20f,
                        (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Returns a point derived from the block position, independent of the partial
                // tick.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Repeats renderModel's pose steps without drawing and ends at the tilted head; callers add
     * the lens offset on top. Its steps and their order must match renderModel exactly.
     */
    @Override
    public void preparePoseStack(MovingScanBlockEntity blockEntity, PoseStack poseStack, Direction direction, float v, boolean flipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
                } else {
                    if (hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if (isHanging) {
            var value = blockEntity.getSupportingStructure();
            if (value.isPresent()) {
                var transforms = blockEntity.getFixture().getTransforms(blockState, value.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        if (flipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        var panRotationPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPos[0], panRotationPos[1], panRotationPos[2]);
        var panDegrees = blockEntity.getPrevPan() + ((blockEntity.getPan() - blockEntity.getPrevPan()) * v);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(panDegrees));
        poseStack.m_252880_(-panRotationPos[0], -panRotationPos[1], -panRotationPos[2]);

        var tiltRotationPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPos[0], tiltRotationPos[1], tiltRotationPos[2]);
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        var tiltDegrees = blockEntity.getPrevTilt() + ((blockEntity.getTilt() - blockEntity.getPrevTilt()) * v);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltDegrees));
        poseStack.m_252880_(-tiltRotationPos[0], -tiltRotationPos[1], -tiltRotationPos[2]);
    }
}
