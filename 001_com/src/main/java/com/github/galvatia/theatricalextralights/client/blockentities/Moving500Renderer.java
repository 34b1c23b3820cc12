/*
 * Draws a two-axis moving-head fixture block entity and, while it is lit, queues its light beams
 * and lens effects. renderModel stacks three baked models: the static base, then the pan part
 * rotated about the fixture's pan pivot, then the tilt part rotated about the tilt pivot. Each
 * transform builds on the last, so the tilt part follows the pan. preparePoseStack repeats the
 * same placement, hanging, flip, pan and tilt transforms without drawing, so the beam and lens
 * code in beforeRenderBeam starts from the tilted head's frame. Pan, tilt, zoom and focus are
 * interpolated between their previous and current values by partialTicks, giving smooth motion
 * between ticks.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Moving500BlockEntity;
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

public class Moving500Renderer extends ExtraLightsFixtureRenderer<Moving500BlockEntity> {

    /**
     * Each model is looked up on first use from the fixture of the block entity being drawn, then
     * reused for every later call on this renderer instance.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Moving500Renderer(BlockEntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    /**
     * Does not push or pop, so all of its transforms are still on poseStack when it returns,
     * ending in the tilt part's frame.
     */
    @Override
    public void renderModel(Moving500BlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction direction, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Hang and facing rotations must turn about the block's horizontal centre, so the pose
        // moves there first and moves back once they are applied.
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if(isHanging) {
            // For a fixture hung from a side, the extra rotations pivot about the block centre
            // (raised by 0.5) to turn it onto that face. A hang direction on the Y axis needs no
            // extra turn.
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5D, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else {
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
            poseStack.m_85837_(0, -0.5D, 0);
        }
        // Turns the fixture by the angle of its facing direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));

        poseStack.m_252880_(-0.5F, 0, -0.5F);

        // When hanging, the fixture's own offsets for the supporting block place it against that
        // support. With no support a fixed 0.19 lift is used instead, and both cases then drop by
        // 0.08.
        if(isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19D, 0);
            }
            poseStack.m_85837_(0, -0.08D, 0);
        }

        // A flipped fixture is turned 180 degrees about the point (0.5, 0.5, 0.5), so the model
        // stays inside the block space.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The base is drawn before any pan or tilt rotation, so it never moves with the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Rotates about the pan pivot by translating to it, rotating and translating back.
        // Example: prevPan 10, pan 20 and partialTicks 0.5 give 10 + 10 * 0.5 = 15 degrees.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Uses the same pivot pattern for tilt. A fixed 180-degree turn, negated when flipped,
        // orients the head before the interpolated tilt is added. Because the pan rotation is
        // still on the stack, the tilt part turns with the pan.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if(isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read from the client config once, when the renderer is constructed. The lazy lens render
     * multiplies the intensity by it.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * The lens position in block units, relative to the frame that preparePoseStack builds. Every
     * beam and the lens glow translate here first.
     */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5D, 0.78125D, 0.023f);

    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    @Override
    public void beforeRenderBeam(Moving500BlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction direction, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // A dark fixture submits no beam and registers no lens render.
        if(blockEntity.getIntensity() <= 0) return;

        int goboValue     = blockEntity.getGobo();
        int color         = blockEntity.getColour();
        float intensityNorm = blockEntity.getIntensity() / 255f;

        // Zoom is divided by 255, so a zoom of 0 gives a 1-degree spread and a zoom of 255 gives 1
        // + 44 = 45 degrees. Only the multi-beam branch uses this spread.
        float zoomT       = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTicks) / 255f;
        float spreadAngleDeg = 1.0f + 44.0f * zoomT;

        final float focusInterpolated = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        final float focusNorm = focusInterpolated / 255f;

        float baseRadius = 0.15f;

        // Gobo 0 gives one beam straight out of the lens, with base radius 0.15 and beam index 0.
        if (goboValue == 0) {
            PoseStack singlePose = new PoseStack();
            preparePoseStack(blockEntity, singlePose, direction, partialTicks, isFlipped, blockstate, isHanging);
            singlePose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

            submitVolumetricBeam(
                    blockEntity,
                    singlePose,
                    partialTicks,
                    1.0f,
                    15.0f,
                    GoboLibrary.MACVIP,
                    0,
                    focusNorm,
                    1.0f,
                    1.0f,
                    0,
                    color,
                    intensityNorm,
                    baseRadius
            );
        } else {
            // Multi-beam mode: beam count scales with the gobo value
            int beamCount = 2 + (int)(((goboValue - 1) / 255.0f) * 14.0f);
            float goboRot = blockEntity.getGoboRotation();

            // Examples: gobo 1 gives 2 beams, gobo 128 gives 2 + (int)(127/255 * 14) = 2 + 6 = 8,
            // and gobo 255 gives 2 + 13 = 15. Each beam gets a fresh PoseStack rebuilt by
            // preparePoseStack, so one beam's rotations do not carry into the next.
            for (int i = 0; i < beamCount; i++) {
                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, direction, partialTicks, isFlipped, blockstate, isHanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Beams are spaced evenly around the lens axis, 45 degrees apart for 8 beams. The
                // whole fan turns with the gobo rotation only when gobo spin is above zero. Each
                // beam is then tipped outward by the zoom spread.
                float beamRotation = i * (360f / beamCount);
                if (blockEntity.getGoboSpin() > 0) {
                    beamRotation += goboRot;
                }

                beamPose.m_252781_(Axis.f_252403_.m_252977_(beamRotation));
                beamPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngleDeg));

                // Each beam in the fan passes its own index i and a radius of 0.1 instead of
                // baseRadius.
                submitVolumetricBeam(
                        blockEntity,
                        beamPose,
                        partialTicks,
                        1.0f,
                        15.0f,
                        GoboLibrary.MACVIP,
                        goboValue,
                        focusNorm,
                        1.0f,
                        1.0f,
                        i,
                        color,
                        intensityNorm,
                        0.1f
                );
            }
        }

        // The lens glow and lens are not drawn here. They are deferred to a lazy render that runs
        // later with the camera and its own pose.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // The outer push and its matching pop leave the pose unchanged once this lazy
                // render finishes.
                poseStack.m_85836_();

                // The lazy pose is camera-relative, so it translates by the block position minus
                // the camera position before rebuilding the fixture frame.
                final Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                preparePoseStack(blockEntity,poseStack, direction, partialTick, isFlipped, blockstate, isHanging);

                // Intensity is interpolated here, unlike in beforeRenderBeam. Example: intensity
                // 255 with a beam opacity of 0.5 gives an alpha of (255 / 255) * 0.5 = 0.5.
                final float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                final int color = blockEntity.getColour();
                final float alpha = (intensity / 255.0f) * beamOpacity.floatValue();
                VertexConsumer builder = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                // The inner push keeps the lens offset limited to the glow. renderLens receives
                // the offset coordinates as arguments instead.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(builder, poseStack, color, 0.13f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, alpha, color, 0.2f, (float)LENS_OFFSET.f_82479_, (float)LENS_OFFSET.f_82480_, (float)LENS_OFFSET.f_82481_);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Builds the same transforms as renderModel without drawing anything, ending in the tilt
     * part's frame. The beams and lens then line up with the drawn head. If the two methods' steps
     * differ, beams are placed away from the rendered model.
     */
    @Override
    public void preparePoseStack(Moving500BlockEntity blockEntity, PoseStack poseStack, Direction direction, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        // The hang and facing rotations about the block's horizontal centre match renderModel step
        // for step.
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if(isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5D, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else {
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
            poseStack.m_85837_(0, -0.5D, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));

        poseStack.m_252880_(-0.5F, 0, -0.5F);

        // The support offsets and the 0.08 drop match renderModel.
        if(isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19D, 0);
            }
            poseStack.m_85837_(0, -0.08D, 0);
        }

        // The flip matches renderModel, so the beam frame flips with the model.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Pan comes before tilt, in the same order as renderModel, because the tilt pivot must be
        // applied within the panned frame.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if(isFlipped) {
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
