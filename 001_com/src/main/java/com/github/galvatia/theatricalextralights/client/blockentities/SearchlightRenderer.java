/*
 * Draws a searchlight fixture and its light. renderModel builds up pose steps for hanging, facing,
 * support offset, flip, pan and tilt, and draws the housing, pan and tilt models at successive
 * stages, so each moving part inherits the steps before it. preparePoseStack repeats the same
 * sequence without drawing, so beams and lens line up with the drawn model. beforeRenderBeam uses
 * it for each beam and for a lens glow and disk that it queues with LazyRenderers. Pan, tilt,
 * zoom, focus and lens intensity are blended between previous and current values by partialTicks.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.SearchlightBlockEntity;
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

public class SearchlightRenderer extends ExtraLightsFixtureRenderer<SearchlightBlockEntity> {

    /**
     * Filled lazily on the first renderModel call and never reset, so the fixture of the first
     * block entity drawn decides the models for every block entity this renderer instance draws.
     */
    private BakedModel cachedPanModel, cachedTiltModel, cachedStaticModel;

    public SearchlightRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(SearchlightBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Model caching:
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        // Each of the three models is looked up separately, so one still-null cache slot does not
        // cause the others to be fetched again.
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Core orientation for the searchlight itself:
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);

        // Only hanging fixtures get the extra rotation; the 0.5 offsets before and after bracket
        // it so it is applied at a raised point rather than at the base.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            // An UP or DOWN hang direction skips both rotations. Z-axis directions get a pair of
            // rotations whose second angle is -90 for SOUTH and 90 for NORTH. X-axis directions
            // get one rotation, -90 for EAST and 90 otherwise.
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else{
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        // Facing is applied after hanging and inside the +0.5/-0.5 pair around it. Reordering
        // these steps changes where the model ends up.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);


        // With a supporting block, the fixture supplies a per-support offset. Without one, a fixed
        // 0.19 is used. Either way 0.08 is then taken off, giving a net 0.11 in the unsupported
        // case.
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

        // The flip rotation is bracketed by +0.5 and -0.5 on all three axes, so it turns the model
        // in place rather than swinging it out of the block.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Static housing:
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Pan:
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is blended between ticks. For example, prevPan 10, pan 20 and partialTicks 0.25 give
        // 10 + 10 × 0.25 = 12.5 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        // Drawn after the pan step but before the tilt step, so the pan model follows pan only,
        // while the tilt model drawn below follows both.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Tilt:
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        // The base tilt angle is -180 when flipped and 180 otherwise. It is applied before the
        // live tilt value.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // Tilt is blended like pan, about the fixture's tilt pivot. The pivot offsets are
        // subtracted again afterwards.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read once when the renderer is built. A later reassignment of the config field is not seen
     * by this instance.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Hard-coded lens position offset
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 1.28f, -0.265f);

    // Searchlight beam angle range (degrees)
    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 18.0f;

    /**
     * Nothing is drawn or queued when intensity is zero or below, and that includes the lens glow.
     */
    @Override
    public void beforeRenderBeam(SearchlightBlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Don't render anything if the searchlight is off
        if (blockEntity.getIntensity() <= 0.0f) {
            return;
        }

        int goboValue = blockEntity.getGobo();
        int color = blockEntity.getColour();
        // Beam brightness uses the current intensity only, scaled to 0–1 over 255. The lens uses a
        // blended value instead.
        float intensityNorm = blockEntity.getIntensity() / 255.0f;

        // Zoom mapping
        float zoomT = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTicks) / 255.0f;
        // Maps zoom 0–255 to a ring spread of 1 to 45 degrees. For example, zoom 127.5 gives 1 +
        // 44 × 0.5 = 23 degrees. The spread is used only for the gobo ring.
        float spreadAngleDeg = MIN_ANGLE_DEG + 44.0f * zoomT;

        float focusInterpolated = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        float focusNorm = focusInterpolated / 255.0f;

        float baseRadius = 0.45f;

        // Gobo 0 gives one beam along the lens axis with radius 0.45 and beam index 0. No spread
        // or ring rotation is applied.
        if (goboValue == 0) {
            // === NO GOBO: single centered beam ===
            PoseStack singlePose = new PoseStack();
            preparePoseStack(blockEntity, singlePose, facing, partialTicks, isFlipped, blockstate, isHanging);
            singlePose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

            submitVolumetricBeam(blockEntity, singlePose, partialTicks, 1.0F, 18.0F, GoboLibrary.MACVIP, 0, focusNorm, 1.0F, 1.0F, 0, color, intensityNorm, baseRadius);
        } else {
            // === WITH GOBO: ring of beams spread by zoom, rotated when the gobo spins ===
            int beamCount = 2 + (int) (((goboValue - 1) / 255.0f) * 14.0f);
            float goboRot = blockEntity.getGoboRotation();

            for (int i = 0; i < beamCount; i++) {
                // Each beam gets its own stack, so one beam's ring rotation and spread do not
                // carry into the next.
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockstate, isHanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Spaces the beams evenly around the ring. With 8 beams the angles are 0, 45, 90
                // and so on up to 315. The gobo rotation is added only while the spin value is
                // positive.
                float beamRotation = i * (360.0f / beamCount);
                if (blockEntity.getGoboSpin() > 0)
                    beamRotation += goboRot;
                beamPose.m_252781_(Axis.f_252403_.m_252977_(beamRotation));
                // The ring rotation comes first and the spread tilt second, so each beam leans
                // outward by spreadAngleDeg in its own direction.
                beamPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngleDeg));

                // Ring beams pass their index and the gobo value, and use radius 0.25 instead of
                // the single beam's 0.45.
                submitVolumetricBeam(blockEntity, beamPose, partialTicks, 1.0F, 18.0F, GoboLibrary.MACVIP, goboValue, focusNorm, 1.0F, 1.0F, i, color, intensityNorm, 0.25f);
            }
        }

        // Lens glow and disk, rendered at the lens offset relative to the camera
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // This m_85836_ call and the one below are matched by the two m_85849_ calls, and
                // they must stay paired.
                poseStack.m_85836_();

                // Translate to beam source, relative to camera
                var vec3 = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_);

                // Apply the full mechanical transform (pan, tilt, facing, etc.)
                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                // Blends intensity between ticks. The flare alpha then scales it by the configured
                // opacity; for example, intensity 127.5 and opacity 0.4 give 0.5 × 0.4 = 0.2.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // Make the flare fully match the beam opacity.
                float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

                // The glow goes through the outer call's multiBufferSource, while the disk below
                // goes through the bufferSource handed to this render.
                VertexConsumer builder = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // Render the lens object:
                poseStack.m_85836_();
                poseStack.m_85837_(
                        LENS_OFFSET.f_82479_,
                        LENS_OFFSET.f_82480_,
                        LENS_OFFSET.f_82481_
                );

                // ====================== BACKGROUND AURA ======================
                renderLensGlow(builder, poseStack, color, 0.28f);

                // Restore original full translate (no scaling)
                poseStack.m_85849_();
                // ===========================================================

                // ====================== DISK ======================
                renderLens(
                        bufferSource,
                        poseStack,
                        alpha,
                        color,
                        0.28f,
                        (float) LENS_OFFSET.f_82479_,
                        (float) LENS_OFFSET.f_82480_,
                        (float) LENS_OFFSET.f_82481_
                );

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Uses only the block position, so the value does not change with partialTick.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Must apply exactly the same steps, in the same order, as renderModel, without drawing.
     * Changing one without the other moves beams and lens away from the drawn tilt model.
     */
    @Override
    public void preparePoseStack(SearchlightBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {

        poseStack.m_252880_(0.5f, 0.0f, 0.5f);

        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else{
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);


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

        // Pan:
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // Tilt:
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
