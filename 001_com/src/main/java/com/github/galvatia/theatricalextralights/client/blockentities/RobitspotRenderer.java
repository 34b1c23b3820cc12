/*
 * Draws a hanging moving-head fixture in three parts (static body, pan part and tilt part) and
 * adds its beams and lens glow. renderModel builds up transforms on one pose stack and draws each
 * part at its stage. The pan part therefore gets the pan rotation, and the tilt part gets both pan
 * and tilt. beforeRenderBeam makes fresh stacks through preparePoseStack, which repeats the
 * model's transform sequence so the beams leave from the lens of the tilted head. The lens itself
 * is queued on LazyRenderers and drawn later in camera-relative space with the same pose.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.RobitspotBlockEntity;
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

public class RobitspotRenderer extends ExtraLightsFixtureRenderer<RobitspotBlockEntity> {
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public RobitspotRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(RobitspotBlockEntity blockEntity, PoseStack ms, VertexConsumer builder, Direction facing, float partialTicks, boolean hasLightData, BlockState blockState, boolean isBeamPass, int packedLight, int packedOverlay) {
        // Each model is looked up on the first renderModel call and then reused by this renderer
        // instance for every later block entity it draws.
        if (cachedStaticModel == null) cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null) cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null) cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Centres the stack horizontally so the facing rotation turns the model about the block's
        // middle; the opposite shift after that rotation undoes it.
        ms.m_252880_(0.5f, 0.0f, 0.5f);

        // Only the beam pass turns the fixture by its hang direction. Up or down needs no turn,
        // north and south take two turns, and east and west take one. Each turn happens about a
        // point half a block up, so the fixture stays within its block.
        if (isBeamPass) {
            Direction direction = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            ms.m_85837_(0, 0.5, 0);
            if (direction.m_122434_() != Direction.Axis.Y) {
                if (direction.m_122434_() == Direction.Axis.Z) {
                    if (direction == Direction.SOUTH) {
                        ms.m_252781_(Axis.f_252403_.m_252977_(90));
                        ms.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        ms.m_252781_(Axis.f_252403_.m_252977_(90));
                        ms.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (direction == Direction.EAST) {
                        ms.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        ms.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            ms.m_85837_(0, -0.5, 0);
        }

        ms.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        ms.m_252880_(-0.5f, 0.0f, -0.5f);

        // The beam pass lifts the fixture to the pivot the fixture computes from its own state and
        // the supporting block. With no supporting block it rises a fixed 0.19 instead, and either
        // way it then drops 0.08.
        if (isBeamPass) {
            Optional<BlockState> structureBlockState = blockEntity.getSupportingStructure();
            if (structureBlockState.isPresent()) {
                float[] adjustedPivotPoint = blockEntity.getFixture().getTransforms(blockState, structureBlockState.get());
                ms.m_252880_(adjustedPivotPoint[0], adjustedPivotPoint[1], adjustedPivotPoint[2]);
            } else {
                ms.m_85837_(0, 0.19, 0);
            }
            ms.m_85837_(0, -0.08, 0);
        }

        // With light data the whole model is given a half turn about the block centre.
        if (hasLightData) {
            ms.m_85837_(0.5, 0.5, 0.5);
            ms.m_252781_(Axis.f_252403_.m_252977_(180));
            ms.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static part is drawn before any pan or tilt is applied, so it never moves with the
        // head.
        minecraftRenderModel(ms, builder, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] pos = blockEntity.getFixture().getPanRotationPosition();
        ms.m_252880_(pos[0], pos[1], pos[2]);
        int prevPanRotation = blockEntity.getPrevPan();
        int panRotation = blockEntity.getPan();
        // Pan is interpolated between the last two ticks, e.g. prev 10, pan 20, partialTicks 0.5
        // gives 15 degrees, turned about the fixture's pan pivot.
        ms.m_252781_(Axis.f_252436_.m_252977_(prevPanRotation + (panRotation - prevPanRotation) * partialTicks));
        ms.m_252880_(-pos[0], -pos[1], -pos[2]);

        // The pan part carries the pan rotation but not yet the tilt.
        minecraftRenderModel(ms, builder, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltPos = blockEntity.getFixture().getTiltRotationPosition();
        ms.m_252880_(tiltPos[0], tiltPos[1], tiltPos[2]);
        // The half turn about the tilt pivot reverses its sign with light data and comes before
        // the live tilt angle.
        if (hasLightData) {
            ms.m_252781_(Axis.f_252529_.m_252977_( -180));
        } else {
            ms.m_252781_(Axis.f_252529_.m_252977_( 180));
        }

        int prevTiltRotation = blockEntity.getPrevTilt();
        int tiltRotation = blockEntity.getTilt();
        // Tilt is interpolated the same way as pan, and the tilt part drawn next carries both
        // rotations.
        ms.m_252781_(Axis.f_252529_.m_252977_(prevTiltRotation + (tiltRotation - prevTiltRotation) * partialTicks));
        ms.m_252880_(-tiltPos[0], -tiltPos[1], -tiltPos[2]);
        minecraftRenderModel(ms, builder, blockState, cachedTiltModel, packedLight, packedOverlay);
    }
    
    /**
     * Read from the client config when the renderer is built and used only for the lens alpha; the
     * local of the same name in beforeRenderBeam hides it, hence the RobitspotRenderer.this
     * access.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Lens position relative to the tilted head
    private static final Vec3 LENS_OFFSET = new Vec3(0.5f, 1.455f, -0.59f);
    // Minimum angle in degrees
    private static final float MIN_ANGLE_DEG = 1.0f;
    // Maximum angle in degrees
    private static final float MAX_ANGLE_DEG   = 15f;

    @Override
    public void beforeRenderBeam(
            RobitspotBlockEntity blockEntity,
            PoseStack ms,
            VertexConsumer builder,
            MultiBufferSource multiBufferSource,
            Direction facing,
            float pt,
            boolean hasLightData,
            BlockState blockstate,
            boolean isBeamPass,
            int light,
            int overlay) {
        // Zero or negative intensity queues neither beams nor the lens.
        if (blockEntity.getIntensity() <= 0.0f) return;

        int goboType = blockEntity.getGobo();
        int colour = blockEntity.getColour();

        // Beam parameters
        float intensity = blockEntity.getIntensity() / 255.0f;
        // Zoom is interpolated and divided by 255, e.g. zoom 128 gives about 0.502, so
        // beamAngleDeg is about 1 + 22.1 = 23.1 degrees; the angle runs from 1 at zoomVal 0 to 45
        // at zoomVal 1.
        float zoomVal = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * pt) / 255.0f;
        float beamAngleDeg = MIN_ANGLE_DEG + 44.0f * zoomVal;
        // Focus is interpolated and scaled by 255 in the same way.
        float focusVal = (blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * pt) / 255.0f;
        float beamAlpha = 1.0f;
        float beamOpacity = 1.0f;
        // Radius of the single beam without gobo
        float innerRadius = 0.18f;

        // Gobo emulation
        if (goboType == 0) {
            // MacViper
            PoseStack midStack = new PoseStack();
            // Gobo 0 sends a single beam straight along the lens axis with the wider 0.18 radius,
            // from a fresh stack posed like the drawn model.
            preparePoseStack(blockEntity, midStack, facing, pt, hasLightData, blockstate, isBeamPass);
            midStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            submitVolumetricBeam(
                    blockEntity, midStack, pt,
                    beamAlpha, MAX_ANGLE_DEG, GoboLibrary.MACVIP,
                    0, focusVal, 1.0f, beamOpacity, 0,
                    colour, intensity, innerRadius);
        } else {
            // The number of rays grows with the gobo value
            int rayReps = 2 + (int)((goboType - 1) / 255.0f * 14f);

            float rotDeg = blockEntity.getGoboRotation();
            // rayReps = 2 + truncated (gobo - 1) / 255 * 14; e.g. gobo 1 gives 2 rays, 128 gives 8
            // rays spaced 45 degrees apart, and 255 gives 15.
            for (int k = 0; k < rayReps; k++) {
                // Each ray starts from its own fresh stack, so one ray's rotations never add onto
                // the next.
                PoseStack midStack = new PoseStack();
                preparePoseStack(blockEntity, midStack, facing, pt, hasLightData, blockstate, isBeamPass);
                midStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

                // Rotation for repetition
                float repAngle = k * (360f / rayReps);
                // Apply goboSlot rotation if spin is enabled
                if (blockEntity.getGoboSpin() > 0) {
                    // With spin on, the same gobo rotation is added to every ray, so the whole fan
                    // turns as one.
                    repAngle += rotDeg;
                }
                midStack.m_252781_(Axis.f_252403_.m_252977_(repAngle));
                // Tilt the ray outward by the spread angle
                midStack.m_252781_(Axis.f_252529_.m_252977_( beamAngleDeg));
                // The ray index and gobo value are passed along, and the radius drops to 0.1 per
                // ray.
                submitVolumetricBeam(
                        blockEntity, midStack, pt,
                        beamAlpha, MAX_ANGLE_DEG, GoboLibrary.MACVIP,
                        goboType, focusVal, 1.0f, beamOpacity, k,
                        colour, intensity, 0.1f);
            }
        }

        //lens rendering

        // Lens is drawn later through the lazy renderer
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack ms, Camera camera, float v) {
                ms.m_85836_();

                // Shifts by the block position minus the camera position, then applies the fixture
                // pose using the lazy pass's own partial tick v.
                Vec3 cameraPos = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                ms.m_85837_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);
                preparePoseStack(blockEntity, ms, facing, v, hasLightData, blockstate, isBeamPass);

                // Intensity is re-interpolated here; e.g. 255 with beamOpacity 0.5 gives alpha
                // 0.5.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * v;
                int colour = blockEntity.getColour();

                // -------- Lens background --------
                float alpha = (intensity / 255f) * RobitspotRenderer.this.beamOpacity.floatValue();
                // The glow goes to the buffer source captured from the outer beforeRenderBeam
                // call, while the lens below uses the bufferSource passed to this render.
                VertexConsumer layeredBuilder = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // This inner push keeps the lens shift to the glow only; after the pop, renderLens
                // receives the same offset as arguments instead.
                ms.m_85836_();
                // Lens offset in world units
                ms.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                // Then render effects
                renderLensGlow(layeredBuilder, ms, colour, 0.19f);
                ms.m_85849_();
                float lensDiameter = 0.25f;
                renderLens(
                        bufferSource, ms,
                        alpha, colour,
                        lensDiameter, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                // Pops the outer push so the shared lazy stack is left as it was given.
                ms.m_85849_();
            }

            @Override
            public Vec3 getPos(float f) {
                // Reports the block's centre, whatever the partial tick.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Repeats renderModel's transform sequence step for step without drawing, ending in the tilted
     * head's frame so beams and lens line up with the drawn model; a change to either sequence
     * must be made in both.
     */
    @Override
    public void preparePoseStack(RobitspotBlockEntity blockEntity, PoseStack ms, Direction facing, float pt, boolean hasLightData, BlockState blockState, boolean isBeamPass) {
        ms.m_252880_(0.5f, 0.0f, 0.5f);

        if (isBeamPass) {
            Direction direction = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            ms.m_85837_(0, 0.5, 0);
            if (direction.m_122434_() != Direction.Axis.Y) {
                if (direction.m_122434_() == Direction.Axis.Z) {
                    if (direction == Direction.SOUTH) {
                        ms.m_252781_(Axis.f_252403_.m_252977_(90));
                        ms.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        ms.m_252781_(Axis.f_252403_.m_252977_(90));
                        ms.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (direction == Direction.EAST) {
                        ms.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        ms.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            ms.m_85837_(0, -0.5, 0);
        }

        ms.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        ms.m_252880_(-0.5f, 0.0f, -0.5f);

        if (isBeamPass) {
            Optional<BlockState> structureBlockState = blockEntity.getSupportingStructure();
            if (structureBlockState.isPresent()) {
                float[] adjustedPivotPoint = blockEntity.getFixture().getTransforms(blockState, structureBlockState.get());
                ms.m_252880_(adjustedPivotPoint[0], adjustedPivotPoint[1], adjustedPivotPoint[2]);
            } else {
                ms.m_85837_(0, 0.19, 0);
            }
            ms.m_85837_(0, -0.08, 0);
        }

        if (hasLightData) {
            ms.m_85837_(0.5, 0.5, 0.5);
            ms.m_252781_(Axis.f_252403_.m_252977_(180));
            ms.m_85837_(-0.5, -0.5, -0.5);
        }
        // Pan and then tilt are applied in the same order and about the same pivots as in
        // renderModel.
        float[] pos = blockEntity.getFixture().getPanRotationPosition();
        ms.m_252880_(pos[0], pos[1], pos[2]);
        int prevPanRotation = blockEntity.getPrevPan();
        int panRotation = blockEntity.getPan();
        ms.m_252781_(Axis.f_252436_.m_252977_(prevPanRotation + (panRotation - prevPanRotation) * pt));
        ms.m_252880_(-pos[0], -pos[1], -pos[2]);

        float[] tiltPos = blockEntity.getFixture().getTiltRotationPosition();
        ms.m_252880_(tiltPos[0], tiltPos[1], tiltPos[2]);
        if (hasLightData) {
            ms.m_252781_(Axis.f_252529_.m_252977_( -180));
        } else {
            ms.m_252781_(Axis.f_252529_.m_252977_( 180));
        }

        int prevTiltRotation = blockEntity.getPrevTilt();
        int tiltRotation = blockEntity.getTilt();
        ms.m_252781_(Axis.f_252529_.m_252977_(prevTiltRotation + (tiltRotation - prevTiltRotation) * pt));
        ms.m_252880_(-tiltPos[0], -tiltPos[1], -tiltPos[2]);
    }
}
