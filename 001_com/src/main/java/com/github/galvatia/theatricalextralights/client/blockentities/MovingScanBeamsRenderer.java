/*
 * Renders a moving-head fixture and its beam pattern. renderModel draws the static, pan and tilt
 * models through one transform chain, easing pan and tilt toward the block entity's interpolated
 * angles; preparePoseStack rebuilds that chain without drawing so beam code can start at the head.
 * beforeRenderBeam drives the gobo projector and the optional volumetric beam right away, then
 * queues a deferred render for the central beam of gobo slot 0, the pattern's fan of extra beams,
 * the lens glow and the lens. Per-entity state lives in weak maps keyed by the block entity: eased
 * angles, projector and volumetric renderer instances, and support offsets cached per tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingScanBeamsBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.render.beam.VolumetricBeamRenderer;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MovingScanBeamsRenderer extends ExtraLightsFixtureRenderer<MovingScanBeamsBlockEntity> {

    /**
     * Baked models are loaded once, from the fixture of the first block entity this renderer
     * draws, and are reused for every later entity it draws.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    /**
     * Read once when the renderer is built, so a later reassignment of the config value does not
     * reach this renderer instance.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    /**
     * WeakHashMap keys let an entry go once its block entity is no longer otherwise referenced, so
     * projectors are not kept alive for removed blocks.
     */
    private final WeakHashMap<MovingScanBeamsBlockEntity, GoboGPUProjector> goboProjectors = new WeakHashMap<>();

    /**
     * Eased pan and tilt in degrees for one block entity; lastUpdateTime is a System.nanoTime
     * stamp, and -1 means no frame has been timed yet.
     */
    private static class SmoothingState {
        float smoothPan = 0f;
        float smoothTilt = 0f;
        long lastUpdateTime = -1L;
    }

    private final Map<MovingScanBeamsBlockEntity, SmoothingState> smoothingStates = new WeakHashMap<>();
    /**
     * Rate constant of the exponential easing, per second; a larger value lets the head catch up
     * with its target faster.
     */
    private static final float SMOOTH_SPEED = 25.0f;

    private final WeakHashMap<MovingScanBeamsBlockEntity, VolumetricBeamRenderer> volumetricRenderers =
            new WeakHashMap<>();

    /**
     * structuralCache and structuralCacheTicks are always written together and hold, per block
     * entity, the last computed support offsets and the tick they were computed on.
     */
    private final Map<MovingScanBeamsBlockEntity, float[]> structuralCache = new WeakHashMap<>();
    private final Map<MovingScanBeamsBlockEntity, Long> structuralCacheTicks = new WeakHashMap<>();

    // Support structure offsets are recomputed at most once per game tick.
    private float[] getThrottledStructuralTransforms(MovingScanBeamsBlockEntity be, BlockState state) {
        long currentTick = be.m_58904_().m_46467_();
        Long lastTick = structuralCacheTicks.get(be);
        
        // A hit needs a recorded tick equal to currentTick and a stored array; the same array
        // object is handed out again, so callers must not modify it.
        if (lastTick != null && currentTick == lastTick && structuralCache.containsKey(be)) {
            return structuralCache.get(be);
        }

        float[] transforms;
        Optional<net.minecraft.world.level.block.state.BlockState> optionalSupport = be.getSupportingStructure();
        if (optionalSupport.isPresent() && be.getFixture() != null) {
            transforms = be.getFixture().getTransforms(state, optionalSupport.get());
        } else {
            // With no support structure or no fixture, an upward offset of 0.19 is used, the same
            // value renderModel and preparePoseStack apply when no support is found.
            transforms = new float[]{0f, 0.19f, 0f};
        }
        
        structuralCache.put(be, transforms);
        structuralCacheTicks.put(be, currentTick);
        return transforms;
    }

    public MovingScanBeamsRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(MovingScanBeamsBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                            Direction facing, float partialTicks, boolean isFlipped, BlockState blockState,
                            boolean isHanging, int packedLight, int packedOverlay) {
        // Each of the three models is looked up only while its field is still null.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        poseStack.m_85836_();
        poseStack.m_252880_(0.5f, 0, 0.5f);

        // For a horizontal hang direction, the Z axis case splits on SOUTH versus the other Z
        // direction and the X axis case on EAST versus the other; each pair differs only in the
        // sign of a 90 degree turn. A Y hang direction adds only the paired 0.5 and -0.5 offsets.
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
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                    }
                }
            }

            poseStack.m_85837_(0, -0.5, 0);
        }

        // The facing turn and every step after it must match preparePoseStack step for step, or
        // the beams will leave the head at a different place from where the model is drawn.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if (isHanging) {
            Optional<net.minecraft.world.level.block.state.BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                // Here getTransforms runs every frame instead of going through the per-tick cache;
                // the -0.08 below is applied in both branches.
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

        // The static model is drawn before the pan and tilt steps are added, so it does not move
        // with the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Easing state is created on first use with both angles at zero, so a new head swings in
        // from zero toward its target over its first frames.
        SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());
        long now = System.nanoTime();
        // The first timed frame stamps the current time, which gives a deltaTime of zero and so no
        // easing step on that frame.
        if (state.lastUpdateTime < 0) {
            state.lastUpdateTime = now;
        }
        float deltaTime = (now - state.lastUpdateTime) / 1_000_000_000.0f;
        state.lastUpdateTime = now;
        // Capped at 0.1 seconds so a long stall, such as a paused game, cannot produce one
        // oversized step; at the cap alpha is 1 - exp(-2.5), about 0.92.
        deltaTime = Math.min(deltaTime, 0.1f);

        // Targets are linearly interpolated between the previous and current tick values; for
        // example prev 10, current 20 and partialTicks 0.25 give 12.5 degrees.
        float targetPan = blockEntity.getPrevPan() + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks;
        float targetTilt = blockEntity.getPrevTilt() + (blockEntity.getTilt() - blockEntity.getPrevTilt()) * partialTicks;

        // Frame-rate independent exponential easing toward the target angles.
        float alpha = 1.0f - (float) Math.exp(-SMOOTH_SPEED * deltaTime);
        // At 60 frames per second deltaTime is about 0.0167, so alpha is 1 - exp(-0.417), about
        // 0.34, and each frame closes roughly a third of the remaining gap.
        state.smoothPan += (targetPan - state.smoothPan) * alpha;
        state.smoothTilt += (targetTilt - state.smoothTilt) * alpha;

        // Pan turns about the fixture's pan pivot: the pivot offset is applied, the eased pan
        // angle added, then the offset undone, and the pan model drawn afterward moves with it.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Tilt stacks on top of pan about the tilt pivot, with a 180 degree turn whose sign
        // follows isFlipped before the eased tilt angle is added.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    @Override
    public void beforeRenderBeam(MovingScanBeamsBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                                 MultiBufferSource multiBufferSource, Direction facing, float partialTicks,
                                 boolean isFlipped, BlockState blockstate, boolean isHanging,
                                 int packedLight, int packedOverlay) {
        
        // Only the current intensity is checked; at zero or below, none of the projector, the
        // volumetric beam or the deferred render is set up for this frame.
        if (blockEntity.getIntensity() <= 0.0f) return;

        // Any non-negative gobo slot drives the projector, while the central beam in the deferred
        // render is drawn only for slot 0.
        if (blockEntity.getGobo() >= 0) {
            // Lens position in block space; the same 0.5, 1.25 and 0.418 values appear as the LENS
            // constants below and in renderFakeVolumetricBeams, and all of them must agree.
            Vec3 localLensOffset = new Vec3(0.5, 1.25, 0.418f);
            float[] panPivot = blockEntity.getFixture().getPanRotationPosition();
            float[] tiltPivot = blockEntity.getFixture().getTiltRotationPosition();
            float[] structuralTransform = getThrottledStructuralTransforms(blockEntity, blockstate);
            // Reads the eased angles last written by renderModel without advancing them.
            SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());

            // The 1.0 and 19.0 passed here are the same numbers as the smallest and largest
            // coneHalfAngle computed for the volumetric beam below.
            goboProjectors.computeIfAbsent(blockEntity, k -> new GoboGPUProjector()).render(
                    blockEntity, multiBufferSource, facing, partialTicks, isFlipped, blockstate, isHanging,
                    localLensOffset, panPivot, tiltPivot, structuralTransform,
                    1.0f, 19.0f, 
                    state.smoothPan, state.smoothTilt
            );

            if (TheatricalExtraLightsConfig.isVolumetricBeamEnabled()) {
                // A fresh stack is used so the head matrix holds only the transforms from
                // preparePoseStack plus the lens offset, independent of the stack passed in.
                PoseStack localStack = new PoseStack();
                preparePoseStack(blockEntity, localStack, facing, partialTicks, isFlipped, blockstate, isHanging);
                localStack.m_85837_(localLensOffset.f_82479_, localLensOffset.f_82480_, localLensOffset.f_82481_);

                // The translation column gives the beam origin, the first two columns the U and V
                // axes, and the negated third column the beam direction, so the beam runs along
                // the head's local negative Z.
                org.joml.Matrix4f headMatrix = localStack.m_85850_().m_252922_();
                Vec3 origin = new Vec3(headMatrix.m30(), headMatrix.m31(), headMatrix.m32());
                Vec3 axisU = new Vec3(headMatrix.m00(), headMatrix.m01(), headMatrix.m02()).m_82541_();
                Vec3 axisV = new Vec3(headMatrix.m10(), headMatrix.m11(), headMatrix.m12()).m_82541_();
                Vec3 beamDir = new Vec3(-headMatrix.m20(), -headMatrix.m21(), -headMatrix.m22()).m_82541_();

                // Zoom over 255 maps to a half angle of 1 to 19 degrees: a zoom of 0 gives 1
                // degree, tan about 0.017, and a zoom of 255 gives 19 degrees, tan about 0.344.
                float zoomNorm = blockEntity.getPartialZoom(partialTicks) / 255.0f;
                float coneHalfAngle = 1.0f + (zoomNorm * 18.0f);
                float tanHalfAngle = (float) Math.tan(Math.toRadians(coneHalfAngle));

                net.minecraft.resources.ResourceLocation goboTex = com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary.SCAN.getTexture(blockEntity.getGobo());
                // A slot with no scan texture falls back to a fixed texture, so the render data
                // never carries a null texture.
                if (goboTex == null) {
                    goboTex = new net.minecraft.resources.ResourceLocation("theatricalextralights", "textures/empty_fallback.png");
                }

                // Intensity is passed as a fraction of 255, so an intensity of 128 becomes about
                // 0.50.
                com.github.galvatia.theatricalextralights.client.render.beam.BeamRenderData renderData = 
                    new com.github.galvatia.theatricalextralights.client.render.beam.BeamRenderData(
                        blockEntity.m_58899_(),
                        origin, beamDir,
                        axisU, axisV,
                        zoomNorm,
                        (float) blockEntity.getDistance(),
                        tanHalfAngle,
                        blockEntity.getColour(),
                        blockEntity.getIntensity() / 255.0f,
                        goboTex,
                        blockEntity.getGoboRotation(),
                        blockEntity.m_58904_(),
                        1.0f, 1.0f, 0.18f
                    );

                // One volumetric renderer is created lazily per block entity and reused across
                // frames.
                volumetricRenderers.computeIfAbsent(blockEntity, k -> new VolumetricBeamRenderer()).render(renderData, poseStack);
            }
        }

        // The rest of the drawing is deferred: the anonymous renderer captures this frame's block
        // entity, facing, flip and hang values, and is drawn later with its own buffer source,
        // pose stack, camera and partial tick.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                poseStack.m_85836_();

                // The deferred stack does not carry this frame's block transform, so the offset
                // between the block position and the camera is applied first, and preparePoseStack
                // then brings it to the head.
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                // Intensity is interpolated between ticks here, unlike the check at the top; prev
                // 0, current 255 and partialTick 0.5 give 127.5, and with a beamOpacity of 0.8
                // alpha becomes 0.4.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

                VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                final float LENS_X = 0.5f;
                final float LENS_Y = 1.25f;
                final float LENS_Z = 0.418f;
                final float BASE_THICKNESS = 0.009f;
                final float BASE_START = 0.0f;

                int goboSlot = blockEntity.getGobo();
                
                // Only slot 0 gets the single central beam of BASE_THICKNESS along the full
                // distance; shouldRender2DBeam picks the 2D or the 4D variant.
                if (goboSlot == 0) {
                    poseStack.m_85836_();
                    poseStack.m_252880_(LENS_X, LENS_Y, LENS_Z);
                    if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                        renderLightBeam2D(builder, poseStack, blockEntity, camera, alpha, BASE_START, (float) blockEntity.getDistance(), color, BASE_THICKNESS);
                    } else {
                        renderLightBeam4D(builder, poseStack, blockEntity, partialTick, alpha, BASE_START, (float) blockEntity.getDistance(), color, BASE_THICKNESS);
                    }
                    poseStack.m_85849_();
                }

                // Called for every slot, including 0, after the central beam.
                renderFakeVolumetricBeams(builder, poseStack, blockEntity, camera, partialTick, alpha, color, goboSlot);

                // Lens glow and lens are drawn last, after all beams in this buffer.
                poseStack.m_85836_();
                poseStack.m_252880_(LENS_X, LENS_Y, LENS_Z);
                renderLensGlow(builder, poseStack, color, 0.18f);
                poseStack.m_85849_();

                renderLens(bufferSource, poseStack, alpha, color, 0.35f, LENS_X, LENS_Y, LENS_Z);

                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Draws one beam per BeamTransform in the gobo pattern; all of them share the lens position,
     * the gobo rotation and the full beam length.
     */
    private void renderFakeVolumetricBeams(VertexConsumer builder, PoseStack poseStack, MovingScanBeamsBlockEntity blockEntity,
                                             Camera camera, float partialTick, float alpha, int color, int goboSlot) {

        com.github.galvatia.theatricalextralights.client.gobo.FakeVolumetricBeamPattern pattern =
                com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary.SCAN.getPattern(goboSlot);

        final float LENS_X = 0.5f;
        final float LENS_Y = 1.25f;
        final float LENS_Z = 0.418f;
        final float BASE_START = 0.0f;
        float beamLength = (float) blockEntity.getDistance();

        poseStack.m_85836_();
        poseStack.m_252880_(LENS_X, LENS_Y, LENS_Z);

        // Gobo rotation is in degrees and turns the whole fan of beams together about Z.
        poseStack.m_252781_(new org.joml.Quaternionf().rotateZ((float) Math.toRadians(blockEntity.getGoboRotation())));

        // zoomFactor runs from 0 to 2: a zoom of 127.5 gives 1, so a tiltDeg of 10 leans that beam
        // by 10 degrees, and a zoom of 0 folds every beam back onto the central axis.
        float zoomFactor = (blockEntity.getPartialZoom(partialTick) / 255.0f) * 2.0f;

        for (com.github.galvatia.theatricalextralights.client.gobo.FakeVolumetricBeamPattern.BeamTransform t : pattern.getTransforms()) {

            // Each beam's alpha is the deferred alpha scaled by its alphaMult; for example 0.4
            // times 0.5 gives 0.2.
            float beamAlpha = alpha * t.alphaMult();
            float beamThickness = BASE_START * t.thicknessMult();
            float startThick = BASE_START * t.thicknessMult();

            poseStack.m_85836_();

            // panDeg sets the beam's angle around the lens axis, and the zoom-scaled tiltDeg sets
            // how far it leans away from that axis.
            poseStack.m_252781_(new org.joml.Quaternionf().rotateZ((float) Math.toRadians(t.panDeg())));

            // Spread of each beam scales with zoom.
            poseStack.m_252781_(new org.joml.Quaternionf().rotateX((float) Math.toRadians(t.tiltDeg() * zoomFactor)));

            if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                renderLightBeam2D(builder, poseStack, blockEntity, camera, beamAlpha, beamThickness, beamLength, color, startThick);
            } else {
                renderLightBeam4D(builder, poseStack, blockEntity, partialTick, beamAlpha, beamThickness, beamLength, color, startThick);
            }
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }


    /**
     * Rebuilds renderModel's transform chain in the same order, without drawing anything, so beam
     * code can start from the head.
     */
    @Override
    public void preparePoseStack(MovingScanBeamsBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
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
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        // Support offsets are computed directly here rather than through the per-tick cache.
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

        // Uses the stored eased angles without advancing them, so the beam follows the angles from
        // the last renderModel call; for an entity with no state yet they are zero.
        SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        }

        float partialTilt = blockEntity.getPrevTilt() + (blockEntity.getTilt() - blockEntity.getPrevTilt()) * partialTicks;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
