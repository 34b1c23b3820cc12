/*
 * Draws a moving-head fixture block entity as three stacked model parts and queues its light
 * output. renderModel draws static, pan and tilt models, each after more transforms have built up
 * on one pose stack: hang orientation, facing, support offset, an optional overlay flip, then
 * interpolated pan and tilt about the fixture's pivot points. preparePoseStack repeats that chain
 * without drawing, so beforeRenderBeam can place beams at the tilting head. It submits one open
 * beam or a fan of gobo beams, then registers a lazy renderer that draws the lens glow and lens
 * later, relative to the camera.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Beam7RBlockEntity;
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

public class Beam7RRenderer extends ExtraLightsFixtureRenderer<Beam7RBlockEntity> {

    /**
     * Filled on the first renderModel call from that block entity's fixture and never refreshed,
     * so every block entity this renderer draws afterwards reuses the same three models.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Beam7RRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Beam7RBlockEntity blockEntity, PoseStack poseStack, VertexConsumer consumer, Direction direction, float partialTicks, boolean overlay, BlockState state, boolean isHanging, int light, int color) {
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Centring on the block in x and z here, and undoing it with the -0.5 step after the
        // facing rotation, makes the hang and facing rotations turn the model about the block's
        // middle rather than its corner.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);

        if(isHanging) {
            Direction hangDirection = state.m_61143_(HangableBlock.HANG_DIRECTION);

            // Raising by half a block before the hang rotations and lowering after them puts the
            // pivot at the block's centre; a hang direction on the Y axis gets no rotation at all.
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if(hangDirection.m_122434_() != Direction.Axis.Y) {
                if(hangDirection.m_122434_() == Direction.Axis.Z) {
                    // Both Z-axis hangs share the first rotation and differ only in the sign of
                    // the second; X-axis hangs use a single rotation whose sign depends on east or
                    // west.
                    if(hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
                    }
                } else {
                    if(hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90F));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);

        if(isHanging) {
            // With no supporting structure, a fixed 0.19 raise is used instead of the fixture's
            // own transforms; the -0.08 drop below applies in both cases.
            Optional<BlockState> fixtureBlockState = blockEntity.getSupportingStructure();
            if(fixtureBlockState.isPresent()) {
                var transforms = blockEntity.getFixture().getTransforms(state, fixtureBlockState.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // The overlay flip turns 180 degrees about the block centre (0.5, 0.5, 0.5), shifting
        // there and back so the model stays inside its own block.
        if(overlay) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Order matters: the static base is drawn before pan is applied and the pan model before
        // tilt, so each part carries only the transforms of the parts beneath it.
        minecraftRenderModel(poseStack, consumer, state, cachedStaticModel, light, color);

        var panRotationPoint = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPoint[0], panRotationPoint[1], panRotationPoint[2]);
        int prevPan = blockEntity.getPrevPan(), pan = blockEntity.getPan();
        // Pan is blended between the previous and current tick: with prevPan 10, pan 20 and
        // partialTicks 0.25 the angle is 10 + 10 × 0.25 = 12.5 degrees, applied between the
        // rotation point and its negation so the turn is about that point.
        float panDiff = prevPan + (pan - prevPan) * partialTicks;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(panDiff));
        poseStack.m_252880_(-panRotationPoint[0], -panRotationPoint[1], -panRotationPoint[2]);

        minecraftRenderModel(poseStack, consumer, state, cachedPanModel, light, color);

        var tiltRotationPoint = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPoint[0], tiltRotationPoint[1], tiltRotationPoint[2]);
        // The tilt head starts from a half turn whose sign follows overlay; the interpolated tilt
        // is then added on top about the tilt rotation point.
        if(overlay) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180F));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180F));
        }
        int prevTilt = blockEntity.getPrevTilt(), tilt = blockEntity.getTilt();
        float tiltDiff = prevTilt + (tilt - prevTilt) * partialTicks;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltDiff));

        poseStack.m_252880_(-tiltRotationPoint[0], -tiltRotationPoint[1], -tiltRotationPoint[2]);

        minecraftRenderModel(poseStack, consumer, state, cachedTiltModel, light, color);
    }

    /**
     * Read from the client config once when the renderer is built; the lens brightness in the lazy
     * renderer is scaled by it.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Offset of the lens position in the Beam7R model.
    private static final Vec3 LENS_OFFSET = new Vec3(0.5f, 0.781f, 0.2f);

    /**
     * Passed as the angle bounds to every submitVolumetricBeam call; the zoom-driven
     * spreadAngleDeg is separate and only leans the gobo stamps.
     */
    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    @Override
    public void beforeRenderBeam(Beam7RBlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction direction, float partialTicks, boolean overlay, BlockState state, boolean isHanging, int light, int color) {
        // Checks the current tick's intensity, not an interpolated one; at zero or below, neither
        // beams nor the lens renderer are queued.
        if (blockEntity.getIntensity() <= 0) return;

        // ---- Gobo ----
        int goboValue = blockEntity.getGobo();
        int beamColor = blockEntity.getColour();
        // Scaled against a 255 maximum, so intensity 128 gives about 0.50.
        float intensityNorm = blockEntity.getIntensity() / 255f;

        // ---- Zoom/Spread (1°–45°) ----
        float zoomT = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTicks) / 255f;

        // Divergence smoothly maps from a very tight 1.0 to a wide 45.0 degree spread
        float spreadAngleDeg = 1.0f + 44.0f * zoomT;

        // ---- Focus ----
        float focusInterpolated = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        // Focus is normalised the same way: prevFocus 0, focus 255 and partialTicks 0.5 give
        // focusNorm 0.5.
        float focusNorm = focusInterpolated / 255f;

        // Default opening radius of the open beam.
        float baseRadius = 0.15f;

        // An interpolated zoom of 127.5 gives zoomT 0.5 and spreadAngleDeg 1 + 22 = 23 degrees;
        // that angle is used only in the gobo branch below.
        if (goboValue == 0) {
            // Open beam (no gobo)
            PoseStack openPose = new PoseStack();
            // Each beam gets a fresh pose stack rebuilt through preparePoseStack, so it starts
            // from the tilted head and no rotation carries over from another beam.
            preparePoseStack(blockEntity, openPose, direction, partialTicks, overlay, state, isHanging);
            openPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

            // The open beam is a single beam with gobo 0, index 0 and the wider 0.15 radius.
            submitVolumetricBeam(blockEntity, openPose, partialTicks, MIN_ANGLE_DEG, MAX_ANGLE_DEG, GoboLibrary.MACVIP, 0, focusNorm, 1.0f, 1.0f, 0, beamColor, intensityNorm, baseRadius);
        } else {
            // goboValue 1 gives fraction 0 and two stamps; goboValue 128 gives 127/255 ≈ 0.498,
            // times 14 ≈ 6.97, truncated to 6, so 8 stamps.
            float goboFraction = (goboValue - 1) / 255f;

            // Number of beams fanned out around the lens, from 2 up to 16
            int stamps = 2 + (int) (goboFraction * 14);
            // Read once outside the loop, so every stamp shares the same rotation offset.
            float goboRot = blockEntity.getGoboRotation();

            for (int i = 0; i < stamps; i++) {
                PoseStack goboPose = new PoseStack();
                preparePoseStack(blockEntity, goboPose, direction, partialTicks, overlay, state, isHanging);

                goboPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Stamps are spaced evenly around the lens, e.g. 8 stamps sit 45 degrees apart;
                // the gobo rotation is added only while gobo spin is positive.
                float stampAngle = i * (360f / stamps);
                if (blockEntity.getGoboSpin() > 0) {
                    stampAngle += goboRot;
                }
                // The stamp angle is applied before the spread angle, so each stamp leans out by
                // spreadAngleDeg in its own direction around the circle.
                goboPose.m_252781_(Axis.f_252403_.m_252977_(stampAngle));
                goboPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngleDeg));

                // Submit the volumetric beam
                submitVolumetricBeam(
                        blockEntity, goboPose, partialTicks,
                        MIN_ANGLE_DEG, MAX_ANGLE_DEG, GoboLibrary.MACVIP,
                        goboValue, focusNorm, 1.0f, 1.0f,
                        i, beamColor, intensityNorm, 0.1f
                );
            }
        }

        // The lens glow + lens mesh still use the existing 2D beam pipeline
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // Balanced by the pop at the end; subtracting the camera position from the block
                // position puts the fixture in camera-relative space before the same pose chain
                // runs.
                poseStack.m_85836_();
                Vec3 pos = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                preparePoseStack(blockEntity, poseStack, direction, partialTick, overlay, state, isHanging);

                // Uses the partialTick supplied at draw time, not the partialTicks captured from
                // beforeRenderBeam, and blends intensity between ticks.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int lensColor = blockEntity.getColour();
                float brightness = intensity / 255f;
                // For example, intensity 255 with a beam opacity of 0.5 gives a lens brightness of
                // 0.5.
                brightness = brightness * beamOpacity.floatValue();

                VertexConsumer vc = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // This inner push and pop keeps the glow's lens offset from reaching renderLens,
                // which takes that offset as explicit arguments instead.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(vc, poseStack, lensColor, 0.13f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, brightness, lensColor, 0.2f, (float)LENS_OFFSET.f_82479_, (float)LENS_OFFSET.f_82480_, (float)LENS_OFFSET.f_82481_);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Derived from the captured block entity's position, independent of the pose chain
                // used for drawing.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    @Override
    public void preparePoseStack(Beam7RBlockEntity blockEntity, PoseStack poseStack, Direction direction, float partialTicks, boolean overlay, BlockState state, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);

        if(isHanging) {
            Direction hangDirection = state.m_61143_(HangableBlock.HANG_DIRECTION);

            poseStack.m_85837_(0.0, 0.5, 0.0);
            if(hangDirection.m_122434_() != Direction.Axis.Y) {
                if(hangDirection.m_122434_() == Direction.Axis.Z) {
                    if(hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
                    }
                } else {
                    if(hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90F));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);

        if(isHanging) {
            Optional<BlockState> fixtureBlockState = blockEntity.getSupportingStructure();
            if(fixtureBlockState.isPresent()) {
                var transforms = blockEntity.getFixture().getTransforms(state, fixtureBlockState.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        if(overlay) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Pan
        var panRotationPoint = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panRotationPoint[0], panRotationPoint[1], panRotationPoint[2]);
        int prevPan = blockEntity.getPrevPan(), pan = blockEntity.getPan();
        float pDiff = prevPan + (pan - prevPan) * partialTicks;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(pDiff));
        poseStack.m_252880_(-panRotationPoint[0], -panRotationPoint[1], -panRotationPoint[2]);

        // Tilt
        var tiltRotationPoint = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltRotationPoint[0], tiltRotationPoint[1], tiltRotationPoint[2]);
        // Same overlay-dependent base half turn as in renderModel, followed by the interpolated
        // tilt and the shift back from the tilt rotation point.
        if(overlay) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180F));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180F));
        }
        int prevTilt = blockEntity.getPrevTilt(), tilt = blockEntity.getTilt();
        float tDiff = prevTilt + (tilt - prevTilt) * partialTicks;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tDiff));
        poseStack.m_252880_(-tiltRotationPoint[0], -tiltRotationPoint[1], -tiltRotationPoint[2]);
    }
}
