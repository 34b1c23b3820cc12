/*
 * Draws a moving-head gobo fixture and its light output. The fixture's body is drawn in three
 * layers: a static base, a pan part and a tilt part. The pan and tilt parts turn by angles that
 * are eased toward the block entity's interpolated pan and tilt. Those smoothed angles live in a
 * per-entity map that renderModel advances. beforeRenderBeam and preparePoseStack only read that
 * map, so an entity whose model has not been drawn yet is posed at 0° pan and tilt. Beam output
 * comes from three sources: a GPU gobo projection, an optional volumetric beam, and a deferred
 * render that draws 2D or 4D beams, pattern beams and the lens.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MiniScanGobosBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.FakeVolumetricBeamPattern;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.github.galvatia.theatricalextralights.client.render.beam.BeamRenderData;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Every per-entity map below uses weak keys, so an entry is dropped once its block entity is no
 * longer strongly reachable elsewhere.
 */
public class MiniScanGobosRenderer extends ExtraLightsFixtureRenderer<MiniScanGobosBlockEntity> {
    /**
     * These three models are filled on the first renderModel call, from whichever block entity is
     * drawn first, and are then reused for every later entity this renderer draws.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;
    /**
     * Captured once when the renderer is constructed and used as a multiplier on beam alpha in the
     * deferred render.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    private final WeakHashMap<MiniScanGobosBlockEntity, GoboGPUProjector> goboProjectors = new WeakHashMap<>();


    /**
     * lastUpdateTime of -1 marks a state that has never been advanced; both angles start at 0°
     * until the first update.
     */
    private static class SmoothingState {
        float smoothPan = 0.0f;
        float smoothTilt = 0.0f;
        long lastUpdateTime = -1;
    }
    private final Map<MiniScanGobosBlockEntity, SmoothingState> smoothingStates = new WeakHashMap<>();

    /**
     * Exponential rate per second. Higher values make the smoothed angles catch up with the target
     * faster.
     */
    private static final float SMOOTH_SPEED = 25.0f;

    private final WeakHashMap<MiniScanGobosBlockEntity, VolumetricBeamRenderer> volumetricRenderers = new WeakHashMap<>();

    /**
     * Holds the last computed support-structure offset per entity, along with the tick it was
     * computed on.
     */
    private final java.util.Map<MiniScanGobosBlockEntity, float[]> structuralCache = new java.util.WeakHashMap<>();
    private final java.util.Map<MiniScanGobosBlockEntity, Long> structuralCacheTicks = new java.util.WeakHashMap<>();

    public MiniScanGobosRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }


    // Support-structure transforms are recomputed at most once per game tick
    private float[] getThrottledStructuralTransforms(MiniScanGobosBlockEntity be, BlockState bs) {
        // The cached array is returned only when an entry exists and was stored for this exact
        // tick. Any other tick value recomputes and overwrites it.
        long ticks = be.m_58904_().m_46467_();
        Long lastTick = this.structuralCacheTicks.get(be);

        if (lastTick != null && ticks == lastTick && this.structuralCache.containsKey(be)) {
            return this.structuralCache.get(be);
        }

        Optional<BlockState> optionalSupport = be.getSupportingStructure();
        float[] res;
        if (optionalSupport.isPresent() && be.getFixture() != null) {
            res = be.getFixture().getTransforms(bs, optionalSupport.get());
        } else {
            // Without a support structure or fixture, the offset falls back to a plain 0.19 lift
            // on Y. This matches the fallback used when posing the model.
            res = new float[]{0.0F, 0.19F, 0.0F};
        }

        this.structuralCache.put(be, res);
        this.structuralCacheTicks.put(be, ticks);
        // The returned array is the cached instance itself, shared by all calls made within the
        // same tick.
        return res;
    }

    @Override
    public void renderModel(MiniScanGobosBlockEntity blockEntity,
                            PoseStack poseStack,
                            VertexConsumer vertexConsumer,
                            Direction facing,
                            float partialTicks,
                            boolean isFlipped,
                            BlockState blockState,
                            boolean isHanging,
                            int packedLight,
                            int packedOverlay) {
        if(cachedStaticModel == null)
            cachedStaticModel =  TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Transform order matters: block-centre hang rotation, then facing, then hanging offset,
        // then flip, then pan and tilt. preparePoseStack repeats this exact order so that beams
        // line up with the drawn head.
        poseStack.m_85836_();
        poseStack.m_252880_(0.5f, 0, 0.5f);
        // Hanging fixtures are rotated about the point at Y 0.5 so the body turns toward the face
        // it hangs from. North/south hangs need two rotations; east/west hangs need one.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() == Direction.Axis.Y) {
            } else {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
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
        // The facing rotation is applied about the block's XZ centre, since the 0.5 offset is
        // added before it and removed after it.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);

        // Hanging offsets are read straight from the fixture each frame here. The beam path uses
        // the tick-throttled copy instead.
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

        // Flipping turns the whole fixture 180° about the block centre, which is why the tilt base
        // rotation below changes sign.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The static base is drawn before any pan or tilt is applied, so it never moves with the
        // head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Elapsed time is measured in wall-clock nanoseconds, not game ticks. The very first frame
        // gives a delta of 0, and therefore an alpha of 0, so easing starts from 0° on the next
        // frame.
        SmoothingState state = this.smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());
        long now = System.nanoTime();
        if (state.lastUpdateTime < 0) {
            state.lastUpdateTime = now;
        }
        float deltaTime = (now - state.lastUpdateTime) / 1_000_000_000f;
        state.lastUpdateTime = now;

        // The delta is capped at 0.1 s so a long stall cannot snap the head. With SMOOTH_SPEED 25,
        // the cap gives alpha = 1 − e^(−2.5) ≈ 0.918.
        deltaTime = Math.min(deltaTime, 0.1f);

        // Linear interpolation between the previous and current tick. For example, prevPan 10, pan
        // 20 and partialTicks 0.25 give a target of 12.5.
        float targetPan = blockEntity.getPrevPan() + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks;
        float targetTilt = blockEntity.getPrevTilt() + (blockEntity.getTilt() - blockEntity.getPrevTilt()) * partialTicks;

        // Frame-rate independent exponential smoothing towards the target angles
        float alpha = 1.0f - (float) Math.exp(-SMOOTH_SPEED * deltaTime);
        // Each frame closes a fraction alpha of the gap. At 60 fps the delta is about 0.0167 s, so
        // alpha = 1 − e^(−0.417) ≈ 0.34 and roughly a third of the remaining angle is covered per
        // frame.
        state.smoothPan += (targetPan - state.smoothPan) * alpha;
        state.smoothTilt += (targetTilt - state.smoothTilt) * alpha;

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // The pan angle is applied between the pivot offset and its negation, so the pan part
        // turns about the fixture's pan pivot rather than the origin.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        // The tilt transforms stack on top of the pan transforms, so the tilt part inherits the
        // pan angle. A fixed 180° base turn is applied first: −180 when flipped, +180 otherwise.
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
        // Closes the state opened at the top of this method, leaving the caller's stack unchanged.
        poseStack.m_85849_();
    }

    @Override
    public void beforeRenderBeam(
            MiniScanGobosBlockEntity blockEntity,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            MultiBufferSource multiBufferSource,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockstate,
            boolean isHanging,
            int packedLight,
            int packedOverlay) {

        // Zero or negative intensity skips everything, including the deferred beam and lens
        // render.
        if (blockEntity.getIntensity() <= 0) return;

        // A negative gobo slot skips the projector and the volumetric beam, but the deferred
        // render below is still queued.
        if (blockEntity.getGobo() >= 0) {
            // Lens position in block-local units. The same point (0.5, 0.726, 0.421) is used again
            // for the lens glow and the lens.
            Vec3 localLensOffset = new Vec3(0.5, 0.726F, 0.421F);

            float[] panPivot = blockEntity.getFixture().getPanRotationPosition();
            float[] tiltPivot = blockEntity.getFixture().getTiltRotationPosition();
            // The tick-throttled support offset is passed to the projector, so it does not
            // recompute fixture transforms on every frame.
            float[] structuralTransform = this.getThrottledStructuralTransforms(blockEntity, blockstate);
            SmoothingState goboSmoothingState = this.smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());

            // One projector per entity, created lazily. The last six arguments are pivots, support
            // offset, two fixed scalars (1.0 and 12.0) and the current smoothed angles.
            GoboGPUProjector projector = this.goboProjectors.computeIfAbsent(blockEntity, k -> new GoboGPUProjector());
            projector.render(
                    blockEntity,
                    multiBufferSource,
                    facing,
                    partialTicks,
                    isFlipped,
                    blockstate,
                    isHanging,
                    localLensOffset,
                    panPivot,
                    tiltPivot,
                    structuralTransform,
                    1.0f,
                    12.0f,
                    goboSmoothingState.smoothPan,
                    goboSmoothingState.smoothTilt
            );

            if (TheatricalExtraLightsConfig.isVolumetricBeamEnabled()) {
                // A fresh stack starts from identity, so the resulting matrix places the lens
                // relative to the block's own corner, with no camera or world offset.
                PoseStack localStack = new PoseStack();

                this.preparePoseStack(blockEntity, localStack, facing, partialTicks, isFlipped, blockstate, isHanging);

                localStack.m_85837_(localLensOffset.f_82479_, localLensOffset.f_82480_, localLensOffset.f_82481_);

                Matrix4f headMatrix = localStack.m_85850_().m_252922_();
                // With JOML's column naming, m3x is the translation (the lens origin). Columns 0
                // and 1 give the gobo's U and V axes, and the negated column 2 is the beam
                // direction along the head's −Z.
                Vec3 origin = new Vec3(headMatrix.m30(), headMatrix.m31(), headMatrix.m32());
                Vec3 axisU = new Vec3(headMatrix.m00(), headMatrix.m01(), headMatrix.m02()).m_82541_();
                Vec3 axisV = new Vec3(headMatrix.m10(), headMatrix.m11(), headMatrix.m12()).m_82541_();
                Vec3 beamDir = new Vec3(-headMatrix.m20(), -headMatrix.m21(), -headMatrix.m22()).m_82541_();

                // Zoom 0..255 maps to a half-angle of 1°..12°. Zoom 0 gives tan ≈ 0.0175; zoom 255
                // gives tan(12°) ≈ 0.2126; halfway gives 6.5° and tan ≈ 0.114.
                float zoomNorm = blockEntity.getPartialZoom(partialTicks) / 255.0f;
                float coneHalfAngle = 1.0f + (zoomNorm * 11.0f);
                float tanHalfAngle = (float) Math.tan(Math.toRadians(coneHalfAngle));

                ResourceLocation goboTex = GoboLibrary.MINISCAN.getTexture(blockEntity.getGobo());
                // A slot without a texture in the gobo library falls back to a fixed empty texture
                // instead of passing null on.
                if (goboTex == null) {
                    goboTex = new ResourceLocation("theatricalextralights", "textures/empty_fallback.png");
                }

                // Intensity is normalised to 0..1, the same way zoom is. The last three floats are
                // fixed values passed straight into the volumetric renderer.
                BeamRenderData renderData = new BeamRenderData(
                        blockEntity.m_58899_(),
                        origin,
                        beamDir,
                        axisU,
                        axisV,
                        zoomNorm,
                        (float) blockEntity.getDistance(),
                        tanHalfAngle,
                        blockEntity.getColour(),
                        blockEntity.getIntensity() / 255.0f,
                        goboTex,
                        blockEntity.getGoboRotation(),
                        blockEntity.m_58904_(),
                        1.0f,
                        1.0f,
                        0.08f
                );

                // Volumetric renderers are kept per entity, like the projectors, and are drawn
                // with the caller's stack, not the local one.
                this.volumetricRenderers.computeIfAbsent(blockEntity, k -> new VolumetricBeamRenderer())
                        .render(renderData, poseStack);
            }
        }

        // Beam and lens drawing is deferred. The captured facing, flip, hang state and block state
        // from this frame are reused when the render runs later with its own stack, camera and
        // partial tick.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                poseStack.m_85836_();

                // Places the stack at the block's corner relative to the camera before applying
                // the fixture pose.
                Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                // The head pose is rebuilt with the deferred call's partial tick. The smoothed
                // angles it reads are those last set by renderModel.
                MiniScanGobosRenderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                // For example, an interpolated intensity of 127.5 with a beam opacity of 0.8 gives
                // alpha = 0.5 × 0.8 = 0.4.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

                VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                int goboSlot = blockEntity.getGobo();

                // Only slot 0 gets the single straight beam from (0.5, 1.25, 0.421). The config
                // chooses between the camera-facing 2D variant and the 4D variant.
                if (goboSlot == 0) {
                    poseStack.m_85836_();

                    poseStack.m_252880_(0.5f, 1.25f, 0.421f);

                    if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                        MiniScanGobosRenderer.this.renderLightBeam2D(builder, poseStack, blockEntity, camera, alpha, 0.00f, (float) blockEntity.getDistance(), color, 0.009f);
                    } else {
                        MiniScanGobosRenderer.this.renderLightBeam4D(builder, poseStack, blockEntity, partialTick, alpha, 0.00f, (float) blockEntity.getDistance(), color, 0.009f);
                    }

                    poseStack.m_85849_();
                }

                // Pattern beams are drawn for every slot, including negative ones. Which beams
                // appear depends on the pattern the library returns for the slot.
                MiniScanGobosRenderer.this.renderFakeVolumetricBeams(builder, poseStack, blockEntity, camera, partialTick, alpha, color, goboSlot);

                poseStack.m_85836_();
                poseStack.m_252880_(0.5f, 0.726f, 0.421f);
                // The glow is drawn at the lens point. The lens itself receives that point as
                // arguments rather than through the stack.
                MiniScanGobosRenderer.this.renderLensGlow(builder, poseStack, color, 0.07f);
                poseStack.m_85849_();

                MiniScanGobosRenderer.this.renderLens(bufferSource, poseStack, alpha, color, 0.15f, 0.5f, 0.726f, 0.421f);

                // Closes the state opened at the start of the deferred render.
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Draws one thin beam per transform in the slot's pattern, all starting at the lens point and
     * spread around the beam axis. The whole fan turns with the gobo rotation, and zoom widens or
     * narrows it.
     */
    private void renderFakeVolumetricBeams(VertexConsumer builder, PoseStack poseStack, MiniScanGobosBlockEntity blockEntity, Camera camera, float partialTick, float alpha, int color, int goboSlot) {
        FakeVolumetricBeamPattern pattern = GoboLibrary.SCAN.getPattern(goboSlot);

        float LENS_X = 0.5f;
        float LENS_Y = 1.25f;
        float LENS_Z = 0.418f;

        float beamStartThickness = 0.00f;
        float beamEndThickness = 0.00f;
        float beamLength = (float) blockEntity.getDistance();

        poseStack.m_85836_();
        poseStack.m_252880_(LENS_X, LENS_Y, LENS_Z);

        // The gobo rotation turns the whole pattern about the lens's Z axis before any per-beam
        // rotation.
        Quaternionf goboRot = new Quaternionf().rotateZ((float) Math.toRadians(blockEntity.getGoboRotation()));
        poseStack.m_252781_(goboRot);

        // Zoom 0..255 becomes a 0..2 multiplier on each beam's tilt. Zoom 255 turns a 5° tilt into
        // 10°, while zoom 0 collapses every beam onto the axis.
        float zoomFactor = (blockEntity.getPartialZoom(partialTick) / 255.0f) * 2.0f;

        for (FakeVolumetricBeamPattern.BeamTransform t : pattern.getTransforms()) {
            // Each beam scales the shared alpha and thickness by its own multipliers. With both
            // base thicknesses at 0, the scaled thicknesses stay 0.
            float actualAlpha = alpha * t.alphaMult();
            float actualEndThickness = beamEndThickness * t.thicknessMult();
            float actualStartThickness = beamStartThickness * t.thicknessMult();

            poseStack.m_85836_();

            // The Z rotation picks the beam's direction around the axis, and the X rotation then
            // leans it away from the axis by the zoom-scaled tilt.
            poseStack.m_252781_(new Quaternionf().rotateZ((float) Math.toRadians(t.panDeg())));
            poseStack.m_252781_(new Quaternionf().rotateX((float) Math.toRadians(t.tiltDeg() * zoomFactor)));

            if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                renderLightBeam2D(builder, poseStack, blockEntity, camera, actualAlpha, actualEndThickness, beamLength, color, actualStartThickness);
            } else {
                renderLightBeam4D(builder, poseStack, blockEntity, partialTick, actualAlpha, actualEndThickness, beamLength, color, actualStartThickness);
            }

            poseStack.m_85849_();
        }

        // Closes the state opened for the lens-point offset, so the caller's stack is unchanged.
        poseStack.m_85849_();
    }

    /**
     * Builds the same head pose as renderModel without drawing anything and without advancing the
     * smoothing, so repeated calls in one frame yield the same matrix.
     */
    @Override
    public void preparePoseStack(MiniScanGobosBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() == Direction.Axis.Y) {
            } else {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                    }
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
        poseStack.m_252880_(-0.5f, 0f, -0.5f);
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                // Uses the same 0.19 fallback as the throttled structural transforms when no
                // support structure is present.
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // computeIfAbsent creates a zeroed state for an entity renderModel has not yet seen, so
        // such an entity is posed at 0° pan and tilt.
        SmoothingState state = this.smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        float prevTilt = blockEntity.getPrevTilt();
        float tilt = blockEntity.getTilt();
        // The tilt is the smoothed value, not the raw block entity tilt, so beams match the drawn
        // tilt part.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
