/*
 * Renders a moving-head fixture block entity on the client as three baked models (static base, pan
 * part, tilt part), each drawn after the mount, facing and interpolated pan and tilt steps that
 * come before it. preparePoseStack repeats the same sequence of pose steps as renderModel without
 * drawing anything, so beams and lens effects placed with it follow the drawn head; the two
 * sequences must be kept identical. beforeRenderBeam does nothing at zero intensity. Otherwise it
 * submits one beam or a ring of beams chosen by the gobo value, then queues a deferred lens render
 * through LazyRenderers that rebuilds the pose relative to the camera.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MacVipBlockEntity;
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

public class MacVipRenderer extends ExtraLightsFixtureRenderer<MacVipBlockEntity> {

    /**
     * Filled on the first renderModel call from that block entity's fixture and reused for every
     * later call of this renderer instance, even for other block entities.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MacVipRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

@Override
public void renderModel(MacVipBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTick, boolean accurate, BlockState blockState, boolean isMounted, int combinedLight, int combinedOverlay) {
    // Each model is looked up only while its field is still null, so later frames skip the
    // platform lookup.
    if (cachedStaticModel == null) {
        cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
    }
    if (cachedPanModel == null) {
        cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
    }
    if (cachedTiltModel == null) {
        cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
    }
    poseStack.m_252880_(0.5f, 0.0f, 0.5f);
    if (isMounted) {
        // The hang direction picks the extra rotation. The Y axis adds none. The Z axis uses a -90
        // or +90 second rotation for SOUTH versus the other Z direction. The X axis uses -90 for
        // EAST and +90 otherwise. The surrounding +0.5 and -0.5 steps pair up around these
        // rotations.
        Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
        poseStack.m_85837_(0.0, 0.5, 0.0);
        if (hangDirection.m_122434_() != Direction.Axis.Y) {
            if (hangDirection.m_122434_() == Direction.Axis.Z) {
                if (hangDirection == Direction.SOUTH) {
                    poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                } else {
                    poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                }
            } else if (hangDirection == Direction.EAST) {
                poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
            } else {
                poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
            }
        }
        poseStack.m_85837_(0.0, -0.5, 0.0);
    }
    // The facing's numeric value is used directly as the angle in degrees, applied after the hang
    // step.
    poseStack.m_252781_(Axis.f_252436_.m_252977_((float)facing.m_122435_()));
    poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
    if (isMounted) {
        // With a supporting structure, the fixture supplies a per-structure offset triple. Without
        // one, a fixed 0.19 is used instead. The -0.08 step below applies in both cases.
        Optional<BlockState> optionalAttached = blockEntity.getSupportingStructure();
        if (optionalAttached.isPresent()) {
            float[] offset = blockEntity.getFixture().getTransforms(blockState, optionalAttached.get());
            poseStack.m_252880_(offset[0], offset[1], offset[2]);
        } else {
            poseStack.m_85837_(0.0, 0.19, 0.0);
        }
        poseStack.m_85837_(0.0, -0.08, 0.0);
    }
    // Only in accurate mode is a 180-degree step applied around the block centre (0.5, 0.5, 0.5).
    // The same flag also flips the sign of the tilt base rotation further down.
    if (accurate) {
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
        poseStack.m_85837_(-0.5, -0.5, -0.5);
    }
    // The static model is drawn before any pan or tilt step, so it never moves with the head.
    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, combinedLight, combinedOverlay);
    float[] panTop = blockEntity.getFixture().getPanRotationPosition();
    poseStack.m_252880_(panTop[0], panTop[1], panTop[2]);
    int previousPan = blockEntity.getPrevPan();
    int currentPan = blockEntity.getPan();
    // Linear interpolation between the previous and current tick. For example, prevPan 10, pan 20
    // and partialTick 0.25 give 12.5 degrees.
    float pan = previousPan + (currentPan - previousPan) * partialTick;
    poseStack.m_252781_(Axis.f_252436_.m_252977_(pan));
    poseStack.m_252880_(-panTop[0], -panTop[1], -panTop[2]);
    // The pan model gets the pan rotation but not the tilt. The tilt model drawn below gets both,
    // because the steps keep stacking.
    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, combinedLight, combinedOverlay);
    float[] tiltTop = blockEntity.getFixture().getTiltRotationPosition();
    poseStack.m_252880_(tiltTop[0], tiltTop[1], tiltTop[2]);
    // The base tilt rotation is -180 in accurate mode and +180 otherwise, and the interpolated
    // tilt is added on top of it.
    if (accurate) {
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0f));
    } else {
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
    }
    int previousTilt = blockEntity.getPrevTilt();
    int currentTilt = blockEntity.getTilt();
    float tilt = previousTilt + (currentTilt - previousTilt) * partialTick;
    poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
    poseStack.m_252880_(-tiltTop[0], -tiltTop[1], -tiltTop[2]);
    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, combinedLight, combinedOverlay);
}

    // ---- Beam / Lens ----

    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Position of the lens relative to the fixture pose produced by preparePoseStack. It is used
     * for beam origins and for the lens glow.
     */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.78125, 0.023000000044703484);

    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    /**
     * Beams are placed on fresh pose stacks built by preparePoseStack, not on renderPose, so their
     * placement does not depend on whatever pose the caller passes in.
     */
    @Override
    public void beforeRenderBeam(MacVipBlockEntity blockEntity, PoseStack renderPose,
                                  VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource,
                                  Direction facing, float partialTick, boolean accurate,
                                  BlockState blockstate, boolean isMounted,
                                  int combinedLight, int combinedOverlay) {

        // Early out: no light output → nothing to render
        if (blockEntity.getIntensity() <= 0.0f) {
            return;
        }

        int goboValue = blockEntity.getGobo();
        int color = blockEntity.getColour();

        // Raw intensity is normalised to 0–1, so 255 gives 1.0.
        float intensity = blockEntity.getIntensity() / 255.0f;

        // Zoom: 0–255 → beamAngle 1°–45°
        float zoomNorm = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick) / 255.0f;
        // zoomNorm 0 gives 1 degree and 1 gives 45 degrees. A zoom of 127.5 gives 23 degrees. The
        // result is used below only as the spread of gobo beams.
        float beamAngle = 1.0f + 44.0f * zoomNorm;

        // Focus: 0–255 → 0.0–1.0
        float focus = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTick;
        // Like pan and tilt, focus is interpolated by partialTick before normalising, so a focus
        // of 51 gives 0.2.
        float focusNorm = focus / 255.0f;

        float heightMeters = 0.15f;

        // A gobo value of 0 gives a single beam with gobo index 0 and height 0.15. Any other value
        // gives a ring of beams with height 0.1, each passing its loop index so the beams can be
        // told apart.
        if (goboValue == 0) {
            // Default: full cone, no gobo → one beam
            PoseStack beamPose = new PoseStack();
            // The pose is rebuilt from an empty stack, so only the fixture's own transforms and
            // the lens offset apply.
            preparePoseStack(blockEntity, beamPose, facing, partialTick, accurate, blockstate, isMounted);
            beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            submitVolumetricBeam(blockEntity, beamPose, partialTick, 1.0f, 15.0f,
                GoboLibrary.MACVIP, 0, focusNorm, 1.0f, 1.0f, 0, color, intensity, heightMeters);
        } else {
            // Gobo MACs: multiple beams arranged in a circle around the lens
            int beamCount = 2 + (int) (((goboValue - 1) / 255.0f) * 14.0f);
            float spreadAngle = beamAngle;

            float goboRotation = blockEntity.getGoboRotation();

            // beamCount = 2 + (int)((goboValue - 1) / 255 * 14). Gobo 1 gives 2 beams, 128 gives 2
            // + (int)6.97 = 8, and 255 gives 2 + (int)13.94 = 15.
            for (int i = 0; i < beamCount; i++) {
                // Each beam gets its own fresh stack, so one beam's ring rotation does not pile
                // onto the next.
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, facing, partialTick, accurate, blockstate, isMounted);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Beams are spaced evenly around the ring. With 8 beams the angles are 0, 45, 90
                // and so on up to 315 degrees.
                float angle = i * (360.0f / beamCount);

                // goboRotation shifts the whole ring only while spin is positive. Otherwise the
                // beams stay at their fixed angles.
                if (blockEntity.getGoboSpin() > 0) {
                    angle += goboRotation;
                }

                beamPose.m_252781_(Axis.f_252403_.m_252977_(angle));
                // Turning each beam outward by the zoom-derived angle after the ring rotation
                // makes wider zoom spread the ring further.
                beamPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngle));

                submitVolumetricBeam(blockEntity, beamPose, partialTick, 1.0f, 15.0f,
                    GoboLibrary.MACVIP, goboValue, focusNorm, 1.0f, 1.0f, i, color, intensity, 0.1f);
            }
        }

        // The lens glow and lens are queued here and drawn later with the camera available. The
        // closure captures this block entity and frame's arguments.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                poseStack.m_85836_();
                // Block position minus camera position places the fixture relative to the camera
                // before the fixture transforms are applied.
                Vec3 position = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
                MacVipRenderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTick, accurate, blockstate, isMounted);
                // Unlike the early-out above, this uses interpolated intensity, so opacity fades
                // smoothly between ticks.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // For example, intensity 255 with a configured beamOpacity of 0.5 gives opacity
                // 0.5. The configured value is read once, when the renderer is created.
                float opacity = (intensity / 255.0f) * beamOpacity.floatValue();
                VertexConsumer beamBuffer = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // Lens glow
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                // The glow uses only colour and a fixed size, not opacity. It is drawn with
                // LENS_OFFSET applied inside its own nested section, so the offset does not carry
                // over to renderLens.
                MacVipRenderer.this.renderLensGlow(beamBuffer, poseStack, color, 0.13F);
                poseStack.m_85849_();

                // renderLens receives LENS_OFFSET as separate coordinates instead of through the
                // pose.
                MacVipRenderer.this.renderLens(bufferSource, poseStack, opacity, color, 0.2F, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Derived from the block position alone, ignoring partialTick.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Applies the hang, facing, flip, pan and tilt transforms of the fixture without rendering the model.
     */
    @Override
    public void preparePoseStack(MacVipBlockEntity blockEntity, PoseStack poseStack,
                                     Direction facing, float partialTick, boolean accurate,
                                     BlockState blockState, boolean isMounted) {
        // The step sequence through the tilt rotation must match renderModel exactly. Any change
        // made to one must be made to the other, or beams and lens will drift from the drawn head.
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);

        // Hang transform
        if (isMounted) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                    }
                } else if (hangDirection == Direction.EAST) {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
                } else {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);

        if (isMounted) {
            Optional<BlockState> optionalAttached = blockEntity.getSupportingStructure();
            if (optionalAttached.isPresent()) {
                float[] offset = blockEntity.getFixture().getTransforms(blockState, optionalAttached.get());
                poseStack.m_252880_(offset[0], offset[1], offset[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        if (accurate) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Apply pan
        float[] panTop = blockEntity.getFixture().getPanRotationPosition();
        // Pan and tilt are interpolated with the same partialTick formula as in renderModel, so
        // the effects line up with the model frame by frame.
        poseStack.m_252880_(panTop[0], panTop[1], panTop[2]);
        int previousPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        float pan = previousPan + (currentPan - previousPan) * partialTick;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(pan));
        poseStack.m_252880_(-panTop[0], -panTop[1], -panTop[2]);

        // Apply tilt
        float[] tiltTop = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltTop[0], tiltTop[1], tiltTop[2]);
        // The sign choice mirrors renderModel: -180 in accurate mode, +180 otherwise.
        if (accurate) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        }
        int previousTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        float tilt = previousTilt + (currentTilt - previousTilt) * partialTick;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
        poseStack.m_252880_(-tiltTop[0], -tiltTop[1], -tiltTop[2]);
    }
}
