/*
 * Draws a moving-head gobo fixture: a static base, a pan model and a tilt model, and then the
 * light it casts. renderModel places the head, advances a per-fixture smoothed pan/tilt and draws
 * the three models. beforeRenderBeam reads those same smoothed angles to aim a gobo projector, an
 * optional volumetric beam and a deferred pass for beams and lens glow. preparePoseStack repeats
 * renderModel's placement without drawing, so the beams line up with the drawn head. Per-fixture
 * state lives in WeakHashMaps keyed by block entity, and the structural offset is recomputed at
 * most once per game tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.ProSpotGoboBlockEntity;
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

public class ProSpotGoboRenderer
        extends ExtraLightsFixtureRenderer<ProSpotGoboBlockEntity> {

    /**
     * Filled from the fixture of the first block entity that reaches renderModel and never reset,
     * so every fixture drawn by this renderer instance shares those three models.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    /**
     * Read once when the renderer is constructed, so later reassignment of the config value is not
     * seen by this instance.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * One projector per fixture, created on first use in beforeRenderBeam; weak keys let an entry
     * be dropped once its block entity is no longer strongly referenced.
     */
    private final WeakHashMap<ProSpotGoboBlockEntity, GoboGPUProjector> goboProjectors =
            new WeakHashMap<>();

    /**
     * One volumetric renderer per fixture, created on first use only when the volumetric beam
     * setting is enabled.
     */
    private final WeakHashMap<ProSpotGoboBlockEntity, VolumetricBeamRenderer> volumetricRenderers =
            new WeakHashMap<>();

    /* ================================================================
     * Per-fixture smoothed pan/tilt, eased exponentially towards the
     * interpolated target each frame.
     * ================================================================ */

    private static class SmoothingState {
        /**
         * Starts at zero, so a newly seen fixture swings from zero toward its real pan and tilt
         * over its first frames.
         */
        float smoothPan = 0.0f;
        float smoothTilt = 0.0f;
        /**
         * A value of -1 marks a state that has never been updated; the first update sets it to the
         * current time, giving a zero delta and no movement on that frame.
         */
        long lastUpdateTime = -1;
    }

    private final Map<ProSpotGoboBlockEntity, SmoothingState> smoothingStates =
            new WeakHashMap<>();

    /**
     * Smoothing rate per second used in alpha = 1 - exp(-SMOOTH_SPEED * dt); at 60 fps dt is about
     * 0.0167 s, so alpha is about 0.154, and at the 0.1 s clamp it is about 0.632.
     */
    private static final float SMOOTH_SPEED = 10.0f;

    /* ================================================================
     * Structural position cache, refreshed at most once per game tick
     * ================================================================ */

    private final Map<ProSpotGoboBlockEntity, float[]> structuralCache =
            new WeakHashMap<>();
    /**
     * Game tick at which the array in structuralCache was stored; the same array instance is
     * handed to every caller during that tick, so callers only read it.
     */
    private final Map<ProSpotGoboBlockEntity, Long> structuralCacheTicks =
            new WeakHashMap<>();

    public ProSpotGoboRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * renderModel and preparePoseStack call this for hanging fixtures, possibly several times per
     * frame. It returns the cached array when the stored tick equals the level's current tick.
     * Otherwise it asks the fixture for transforms against the supporting block state, falling
     * back to a fixed offset, and stores both the array and the tick.
     */
    private float[] getThrottledStructuralTransforms(ProSpotGoboBlockEntity be, BlockState state) {
        long currentTick = be.m_58904_().m_46467_();
        Long lastTick = structuralCacheTicks.get(be);
        // Both a matching tick and a cached array are required before reuse; either missing forces
        // a recompute.
        if (lastTick != null && currentTick == lastTick && structuralCache.containsKey(be)) {
            return structuralCache.get(be);
        }
        Optional<BlockState> optionalSupport = be.getSupportingStructure();
        float[] transforms;
        if (optionalSupport.isPresent() && be.getFixture() != null) {
            transforms = be.getFixture().getTransforms(state, optionalSupport.get());
        } else {
            // Used when there is no supporting structure or the block entity has no fixture.
            transforms = new float[] {0.0f, 0.19f, 0.0f};
        }
        structuralCache.put(be, transforms);
        structuralCacheTicks.put(be, currentTick);
        return transforms;
    }

    /**
     * Builds the head transform in one pose stack and draws three models at successive depths of
     * that chain. The static model is drawn before any pan or tilt, the pan model after the pan
     * rotation, and the tilt model after both, so tilt inherits pan. This is the only method that
     * advances the smoothing state; the beam methods only read it.
     */
    @Override
    public void renderModel(
            ProSpotGoboBlockEntity blockEntity,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockState,
            boolean isHanging,
            int packedLight,
            int packedOverlay
    ) {
        // Models are resolved from the fixture only when still null, then reused on every later
        // frame.
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Matched by the m_85849_ at the end of this method, so none of these transforms leak into
        // the caller's stack.
        poseStack.m_85836_();
        // Moves to the horizontal centre of the block, so the hang and facing rotations turn about
        // the block's vertical centre line; the -0.5 translation after the facing rotation undoes
        // it.
        poseStack.m_252880_(0.5f, 0, 0.5f);

        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Raising by half a block before the hang rotations and lowering after them makes
            // those rotations pivot about the block centre rather than its floor.
            poseStack.m_85837_(0.0, 0.5, 0.0);
            // A hang direction on the Y axis adds no rotation. The Z-axis pair gets two rotations
            // whose second sign depends on SOUTH versus the other. The X-axis pair gets one
            // rotation whose sign depends on EAST versus the other.
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                    }
                } else {
                    if (hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        // Turns the fixture by the angle derived from its facing direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        // Only hanging fixtures get the per-tick structural offset plus a further 0.08 drop.
        if (isHanging) {
            float[] transforms = getThrottledStructuralTransforms(blockEntity, blockState);
            poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        // Flips the whole fixture about the block centre: move to (0.5, 0.5, 0.5), turn 180, move
        // back.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Drawn before the pan and tilt rotations, so the base stays still while the head moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        /* ================================================================
         * Exponential smoothing of pan/tilt, frame-rate independent
         * ================================================================ */
        SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());
        // Wall-clock time rather than partialTicks drives the easing, so the easing rate does not
        // depend on frame rate or tick rate.
        long now = System.nanoTime();
        if (state.lastUpdateTime < 0) state.lastUpdateTime = now;

        // Nanoseconds to seconds; for example, 16,666,667 ns between frames gives about 0.0167 s.
        float deltaTime = (now - state.lastUpdateTime) / 1_000_000_000.0f;
        state.lastUpdateTime = now;

        // Clamp to avoid large jumps after a lag spike
        deltaTime = Math.min(deltaTime, 0.1f);

        // The target is the linear blend of the previous and current tick values; with prevPan 10,
        // pan 20 and partialTicks 0.25, the target is 12.5.
        float targetPan = blockEntity.getPrevPan()
                + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks;
        float targetTilt = blockEntity.getPrevTilt()
                + (blockEntity.getTilt() - blockEntity.getPrevTilt()) * partialTicks;

        // With dt 0.0167 s, alpha is about 0.154, so a smoothed pan of 0 toward a target of 12.5
        // moves about 1.92 this frame; a larger dt closes more of the gap.
        float alpha = 1.0f - (float) Math.exp(-SMOOTH_SPEED * deltaTime);
        state.smoothPan += (targetPan - state.smoothPan) * alpha;
        state.smoothTilt += (targetTilt - state.smoothTilt) * alpha;

        /* ---------- PAN ROTATION ---------- */
        float[] pans = blockEntity.getFixture().getPanRotationPosition();

        // Translating to the pan pivot, rotating and translating back turns the head about that
        // pivot. The stack is not reset afterwards, so the tilt step below builds on this pan.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        /* ---------- TILT ROTATION ---------- */
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();

        // The tilt pivots about its own point, with a fixed half-turn (sign chosen by isFlipped)
        // applied before the smoothed tilt angle.
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));

        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

        // Pops the state pushed at the start of renderModel.
        poseStack.m_85849_();
    }

    /**
     * Does nothing when intensity is zero or below. For a gobo slot of 0 or more, it runs the gobo
     * projector and, if enabled, the volumetric beam. It then always queues a deferred renderer
     * that draws the 2D or 4D beams, the fake volumetric fan, the lens glow and the lens.
     */
    @Override
    public void beforeRenderBeam(
            ProSpotGoboBlockEntity blockEntity,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            MultiBufferSource multiBufferSource,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockstate,
            boolean isHanging,
            int packedLight,
            int packedOverlay
    ) {

        // Returning here also skips the deferred pass, so a dark fixture shows neither beam nor
        // lens glow.
        if (blockEntity.getIntensity() <= 0f) {
            return;
        }

        // A negative gobo slot skips the projector and volumetric beam, but the deferred beam and
        // lens pass below still run.
        if (blockEntity.getGobo() >= 0) {

            // Lens position in block-local coordinates; the deferred pass and
            // renderFakeVolumetricBeams use the same 0.50, 0.640, 0.1630 literals, so a change
            // must be made in all three places.
            Vec3 localLensOffset = new Vec3(0.5, 0.64f, 0.163f);

            float[] panPivot = blockEntity.getFixture().getPanRotationPosition();
            float[] tiltPivot = blockEntity.getFixture().getTiltRotationPosition();

            float[] structuralTransform =
                    getThrottledStructuralTransforms(blockEntity, blockstate);

            // Only reads the smoothed angles; if renderModel has not yet run for this fixture,
            // they are still zero.
            SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());

            GoboGPUProjector projector = goboProjectors.computeIfAbsent(
                    blockEntity,
                    k -> new GoboGPUProjector()
            );

            // The smoothed pan and tilt are passed so the projected gobo follows the head as
            // drawn, not the raw tick values.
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
                    state.smoothPan,
                    state.smoothTilt
            );

            if (TheatricalExtraLightsConfig.isVolumetricBeamEnabled()) {
                // A fresh stack keeps headMatrix in block-local space, not camera space.
                // preparePoseStack reproduces renderModel's head placement, and the lens offset is
                // then added on top.
                PoseStack localStack = new PoseStack();
                preparePoseStack(blockEntity, localStack, facing, partialTicks, isFlipped, blockstate, isHanging);
                localStack.m_85837_(localLensOffset.f_82479_, localLensOffset.f_82480_, localLensOffset.f_82481_);

                Matrix4f  headMatrix = localStack.m_85850_().m_252922_();
                // In JOML, m30..m32 are the translation column, giving the lens origin. Columns 0
                // and 1, normalised, span the lens plane. The negated column 2 is the head's local
                // -Z, used as the beam direction.
                Vec3 origin = new Vec3(headMatrix.m30(), headMatrix.m31(), headMatrix.m32());
                Vec3 axisU  = new Vec3(headMatrix.m00(), headMatrix.m01(), headMatrix.m02()).m_82541_();
                Vec3 axisV  = new Vec3(headMatrix.m10(), headMatrix.m11(), headMatrix.m12()).m_82541_();
                Vec3 beamDir = new Vec3(-headMatrix.m20(), -headMatrix.m21(), -headMatrix.m22()).m_82541_();

                // Zoom 0..255 maps to 0..1 and the cone half-angle to 1..19 degrees; zoom 127.5
                // gives 10 degrees (tan about 0.176) and zoom 255 gives 19 degrees (tan about
                // 0.344).
                float zoomNorm = blockEntity.getPartialZoom(partialTicks) / 255.0f;
                float coneHalfAngle = (1.0f) + zoomNorm * (18.0f);
                float tanHalfAngle = (float) Math.tan(Math.toRadians(coneHalfAngle));

                ResourceLocation goboTex = GoboLibrary.PROSPOT.getTexture(blockEntity.getGobo());
                // A missing gobo texture is replaced by a fixed fallback location, so
                // BeamRenderData always receives a texture.
                if (goboTex == null) goboTex = new ResourceLocation("theatricalextralights", "textures/empty_fallback.png");

                BeamRenderData renderData = new BeamRenderData(
                        blockEntity.m_58899_(), origin, beamDir, axisU, axisV,
                        zoomNorm, (float) blockEntity.getDistance(), tanHalfAngle,
                        blockEntity.getColour(), blockEntity.getIntensity() / 255.0f,
                        goboTex, blockEntity.getGoboRotation(), blockEntity.m_58904_(),
                        1.0f, 1.0f, 0.15f
                );

                VolumetricBeamRenderer renderer = volumetricRenderers.computeIfAbsent(blockEntity, k -> new VolumetricBeamRenderer());
                // Built on first use per fixture; the beam data is in block-local coordinates,
                // while the caller's stack is passed separately.
                renderer.render(renderData, poseStack);
            }
        }

        // The anonymous renderer captures blockEntity, facing, isFlipped, blockstate and isHanging
        // from this call, but gets its partialTick, camera and buffers only when it is later run.
        LazyRenderers.addLazyRender(
                new LazyRenderers.LazyRenderer() {
                    @Override
                    public void render(MultiBufferSource.BufferSource bufferSource,
                                       PoseStack poseStack,
                                       Camera camera,
                                       float partialTick) {

                        poseStack.m_85836_();

                        // Offset from the camera to the block's lower corner, so the stack starts
                        // at the block origin in camera-relative space.
                        Vec3 offset = Vec3.m_82528_(
                                blockEntity.m_58899_()
                        ).m_82546_(camera.m_90583_());
                        poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                        // Reapplies the head placement using the smoothed angles as they stand
                        // when this deferred render runs.
                        preparePoseStack(
                                blockEntity,
                                poseStack,
                                facing,
                                partialTick,
                                isFlipped,
                                blockstate,
                                isHanging
                        );

                        // Intensity is blended between ticks; alpha is that intensity over 255
                        // times the configured opacity, so intensity 204 with opacity 0.5 gives
                        // 0.4.
                        float intensity = blockEntity.getPrevIntensity()
                                + (blockEntity.getIntensity() - blockEntity.getPrevIntensity())
                                * partialTick;

                        int color = blockEntity.getColour();

                        float alpha = ((intensity / 255f) * beamOpacity.floatValue());

                        VertexConsumer builder =
                                bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                        int goboSlot = blockEntity.getGobo();

                        // Only slot 0 draws one plain beam straight out of the lens, with zero end
                        // thickness and a 0.0070 start; the fake volumetric fan below runs for
                        // every slot.
                        if (goboSlot == 0) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.50f, 0.640f, 0.1630f);

                            // The config chooses between the camera-facing 2D beam and the 4D
                            // beam; the fake fan makes the same choice per beam.
                            if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                                renderLightBeam2D(
                                        builder,
                                        poseStack,
                                        blockEntity,
                                        camera,
                                        alpha,
                                        0.0f,
                                        (float) blockEntity.getDistance(),
                                        color,
                                        0.0070f
                                );
                            } else {
                                renderLightBeam4D(
                                        builder,
                                        poseStack,
                                        blockEntity,
                                        partialTick,
                                        alpha,
                                        0.0f,
                                        (float) blockEntity.getDistance(),
                                        color,
                                        0.0070f
                                );
                            }

                            poseStack.m_85849_();
                        }

                        renderFakeVolumetricBeams(
                                builder,
                                poseStack,
                                blockEntity,
                                camera,
                                partialTick,
                                alpha,
                                color,
                                goboSlot
                        );

                        // The glow is drawn at the lens point inside its own push/pop; renderLens
                        // takes the lens coordinates as arguments, so it is called outside that
                        // translation.
                        poseStack.m_85836_();

                        poseStack.m_252880_(0.50f, 0.640f, 0.1630f);

                        renderLensGlow(builder, poseStack, color, 0.055f);

                        poseStack.m_85849_();

                        renderLens(
                                bufferSource,
                                poseStack,
                                alpha,
                                color,
                                0.055f,
                                0.5f,
                                0.64f,
                                0.163f
                        );

                        // Pops the push made at the start of this deferred render.
                        poseStack.m_85849_();
                    }
                    @Override
                    public Vec3 getPos(float partialTick) {
                        // Reports the block centre; the partialTick argument is not used.
                        return blockEntity.m_58899_().m_252807_();
                    }
                }
        );
    }

    /**
     * Draws a fan of thin beams for the gobo slot, using the pattern looked up in
     * GoboLibrary.SpotXtreme. The whole fan turns about local Z by the gobo rotation. Each pattern
     * entry is then turned about Z by its pan angle and about X by its tilt angle scaled by zoom,
     * and drawn from the lens out to the fixture's distance.
     */
    private void renderFakeVolumetricBeams(
            VertexConsumer builder,
            PoseStack poseStack,
            ProSpotGoboBlockEntity blockEntity,
            Camera camera,
            float partialTick,
            float alpha,
            int color,
            int goboSlot
    ) {

        FakeVolumetricBeamPattern pattern =
                GoboLibrary.SpotXtreme.getPattern(goboSlot);

        float LENS_X = 0.50f;
        float LENS_Y = 0.640f;
        float LENS_Z = 0.1630f;

        float beamLength = (float) blockEntity.getDistance();

        poseStack.m_85836_();

        poseStack.m_252880_(
                LENS_X,
                LENS_Y,
                LENS_Z
        );

        poseStack.m_252781_(
                new Quaternionf().rotateZ(
                        (float) Math.toRadians(
                                blockEntity.getGoboRotation()
                        )
                )
        );

        // Zoom maps to 0..2: zoom 0 collapses every entry onto the centre axis, and zoom 255
        // doubles each entry's tilt, so an entry tilt of 5 at zoom 127.5 stays 5 degrees.
        float zoomFactor =
                (blockEntity.getPartialZoom(partialTick) / 255.0f) * 2.0f;

        for (FakeVolumetricBeamPattern.BeamTransform t :
                pattern.getTransforms()) {

            // Each entry's alpha multiplier scales the shared beam alpha.
            float beamAlpha = alpha * t.alphaMult();

            // With the 0.00 factor, both the end and start thickness are zero for every pattern
            // entry, whatever its multiplier.
            float beamThickness =
                    0.00f * t.thicknessMult();

            float startThick =
                    0.00f * t.thicknessMult();

            // Each entry gets its own push/pop, so its pan and tilt rotations do not accumulate
            // onto the next entry.
            poseStack.m_85836_();

            poseStack.m_252781_(
                    new Quaternionf().rotateZ(
                            (float) Math.toRadians(t.panDeg())
                    )
            );

            poseStack.m_252781_(
                    new Quaternionf().rotateX(
                            (float) Math.toRadians(
                                    t.tiltDeg() * zoomFactor
                            )
                    )
            );

            if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {

                renderLightBeam2D(
                        builder,
                        poseStack,
                        blockEntity,
                        camera,
                        beamAlpha,
                        beamThickness,
                        beamLength,
                        color,
                        startThick
                );

            } else {

                renderLightBeam4D(
                        builder,
                        poseStack,
                        blockEntity,
                        partialTick,
                        beamAlpha,
                        beamThickness,
                        beamLength,
                        color,
                        startThick
                );
            }

            poseStack.m_85849_();
        }

        // Pops the lens translation and gobo rotation pushed before the loop.
        poseStack.m_85849_();
    }

    /**
     * Repeats renderModel's placement, hang, facing, structural offset, flip, pan and tilt,
     * without drawing and without advancing the smoothing state. The stack ends in tilt-head
     * space, and any change to renderModel's transform order must be mirrored here or the beams
     * will drift off the lens.
     */
    @Override
    public void preparePoseStack(
            ProSpotGoboBlockEntity blockEntity,
            PoseStack poseStack,
            Direction facing,
            float partialTicks,
            boolean isFlipped,
            BlockState blockState,
            boolean isHanging
    ) {
        poseStack.m_252880_(0.5f, 0, 0.5f);

        if (isHanging) {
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
                } else {
                    if (hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if (isHanging) {
            float[] transforms = getThrottledStructuralTransforms(blockEntity, blockState);
            poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // A fixture not yet drawn by renderModel gets a fresh state here, so its beams start at
        // zero pan and tilt.
        SmoothingState state = smoothingStates.computeIfAbsent(blockEntity, k -> new SmoothingState());
        float[] pans = blockEntity.getFixture().getPanRotationPosition();

        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(state.smoothPan));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();

        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));

        float previousTilt = blockEntity.getPrevTilt();
        float tilt = blockEntity.getTilt();

        // Uses the smoothed tilt rather than the tick values read just above, so the beam matches
        // the drawn head.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(state.smoothTilt));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
