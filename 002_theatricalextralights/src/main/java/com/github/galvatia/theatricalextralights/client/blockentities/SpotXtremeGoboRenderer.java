/*
 * Renders a moving-head spot fixture with gobo patterns. renderModel draws three baked models
 * (static base, pan yoke, tilt head), each nested inside the previous transform. beforeRenderBeam
 * adds a GPU gobo projection and queues a deferred pass that draws the beam cones, lens glow and
 * lens quad. preparePoseStack repeats renderModel's transform chain without drawing, so the
 * deferred beams start at the moving head's lens; the two chains must stay in step. Hang offsets
 * come from a per-tick cache, and pan, tilt, intensity and zoom are interpolated between previous
 * and current values by partial ticks.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.SpotXtremeGoboBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.FakeVolumetricBeamPattern;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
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

import org.joml.Quaternionf;

public class SpotXtremeGoboRenderer extends ExtraLightsFixtureRenderer<SpotXtremeGoboBlockEntity> {
    /**
     * Loaded lazily from the fixture of the first block entity rendered, then shared by every
     * block entity this renderer instance draws.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;
    /**
     * Read from the client config once, when the renderer is built, and multiplied into every
     * beam's opacity.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    /**
     * One projector per block entity, created on first use. Weak keys let an entry go once the
     * block entity is no longer strongly referenced elsewhere.
     */
    private final WeakHashMap<SpotXtremeGoboBlockEntity, GoboGPUProjector> goboProjectors = new WeakHashMap<>();
    /**
     * Per-block-entity transform arrays from the supporting structure, valid only for the game
     * time stored in structuralCacheTicks.
     */
    private final Map<SpotXtremeGoboBlockEntity, float[]> structuralCache = new WeakHashMap<>();
    private final Map<SpotXtremeGoboBlockEntity, Long> structuralCacheTicks = new WeakHashMap<>();

    public SpotXtremeGoboRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    // Structural transforms are computed at most once per game tick per block entity
    private float[] getThrottledStructuralTransforms(SpotXtremeGoboBlockEntity be, net.minecraft.world.level.block.state.BlockState state) {
        // Cache key is the level's game time; several frames inside one tick all reuse one array.
        long currentTick = be.m_58904_().m_46467_();
        Long lastTick = structuralCacheTicks.get(be);
        // Both maps are checked, since either weak entry may be missing. For example, two frames
        // at tick 100 compute once, and the first frame at tick 101 recomputes.
        if (lastTick != null && currentTick == lastTick && structuralCache.containsKey(be)) {
            return structuralCache.get(be);
        }
        Optional<net.minecraft.world.level.block.state.BlockState> optionalSupport = be.getSupportingStructure();
        float[] transforms;
        if (optionalSupport.isPresent() && be.getFixture() != null) {
            // The fixture computes the offset from this block's state and the supporting block's
            // state.
            transforms = be.getFixture().getTransforms(state, optionalSupport.get());
        } else {
            // Fallback when there is no support or no fixture: a fixed 0.19 upward offset. It is
            // cached the same way, so a support appearing mid-tick is seen on the next tick.
            transforms = new float[]{0f, 0.19f, 0f};
        }
        structuralCache.put(be, transforms);
        structuralCacheTicks.put(be, currentTick);
        // The cached array itself is returned to every caller, so callers must not modify it.
        return transforms;
    }

    @Override
    public void renderModel(SpotXtremeGoboBlockEntity blockEntity, PoseStack poseStack,
                            VertexConsumer vertexConsumer, Direction facing,
                            float partialTicks, boolean isFlipped, BlockState blockState,
                            boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is fetched only while its field is null, so a missing model is retried on
        // every frame.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Everything below stays inside this saved pose and is undone at the end, leaving the
        // caller's stack unchanged.
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0, 0.5F);

        // A hanging fixture is rotated about the block centre, raised half a block, so that it
        // turns toward the hang direction. Vertical hang directions need no extra rotation.
        if (isHanging) {
            var hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0D, 0.5D, 0D);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0D, -0.5D, 0D);
        }

        // Turns the fixture to its horizontal facing before moving back from the block centre.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        if (isHanging) {
            float[] transforms = getThrottledStructuralTransforms(blockEntity, blockState);
            // Shifts the fixture by the support offset and drops it another 0.08 so it sits under
            // the supporting block.
            poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        if (isFlipped) {
            // Flips the fixture 180 degrees about the block centre for upside-down mounting.
            poseStack.m_85837_(0.5D, 0.5D, 0.5D);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        }
        // The base is drawn before any pan or tilt, so it never moves with the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // Offsetting by the pan pivot, rotating and then undoing the offset makes the pan turn
        // about the pivot, not the block corner.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);

        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is interpolated for smooth motion. For example, prevPan 10, pan 20 and partialTicks
        // 0.5 give 15 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));

        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // The yoke is drawn after the pan rotation but before tilt, so it pans and does not tilt.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();

        // A base half turn is applied before the tilt value. Its sign follows the flip so the head
        // points the same way in both mountings.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));

        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        // The head inherits both pan and tilt, because the transforms are stacked rather than
        // restored between models.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    @Override
    public void beforeRenderBeam(SpotXtremeGoboBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                                 MultiBufferSource multiBufferSource, Direction facing, float partialTicks,
                                 boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // A fixture with no output adds neither the gobo projection nor the deferred beam pass.
        if (blockEntity.getIntensity() <= 0) {
            return;
        }

        // --- Gobo projection on the GPU ---
        if (blockEntity.getGobo() >= 0) {
            // Lens position in the fixture's local space
            Vec3 localLensOffset = new Vec3(0.5, 0.64f, 0.163f);

            // The projector receives the pivots and support offset so it can rebuild the same
            // transform chain for the lens position.
            float[] panPivot = blockEntity.getFixture().getPanRotationPosition();
            float[] tiltPivot = blockEntity.getFixture().getTiltRotationPosition();
            float[] structuralTransform = getThrottledStructuralTransforms(blockEntity, blockstate);

            // computeIfAbsent creates the projector once and reuses it on later frames for this
            // block entity.
            GoboGPUProjector proj = goboProjectors
                    .computeIfAbsent(blockEntity, k -> new GoboGPUProjector());

            proj.render(blockEntity, multiBufferSource, facing, partialTicks, isFlipped,
                    blockstate, isHanging, localLensOffset, panPivot, tiltPivot, structuralTransform,
                    1.0f,
                    14.0f);
        }

        // The beam is queued rather than drawn now, and runs later with its own buffer source,
        // pose stack and camera.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {

            // --- Standard beam render ---
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                poseStack.m_85836_();
                // The offset from the camera to the block position moves the pose into
                // camera-relative space before the fixture transforms are applied.
                var distance = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(distance.f_82479_, distance.f_82480_, distance.f_82481_);
                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                // Intensity is interpolated like pan and tilt. For example, prev 0, current 255
                // and partialTick 0.5 give 127.5.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                var colour = blockEntity.getColour();
                // Opacity scales linearly with intensity. With 127.5 and a configured beamOpacity
                // of 0.5, the result is 0.5 × 0.5 = 0.25.
                float thisBeamOpacity = (intensity / 255f) * beamOpacity.floatValue();
                VertexConsumer vConsumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                int goboSlot = blockEntity.getGobo();

                // Only slot 0 gets the single plain cone. The pattern beams below are drawn for
                // every slot, 0 included.
                if (goboSlot == 0) {
                    // No gobo: plain cone beam from the lens at (0.5, 0.64, 0.163)
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, 0.64f, 0.163f);
                    if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                        // The config switch chooses between the 2D and 4D beam renderers. Both
                        // taper from 0.007 at the lens to 0.07 at the full distance.
                        renderLightBeam2D(vConsumer, poseStack, blockEntity, camera, thisBeamOpacity, 0.07f, (float) blockEntity.getDistance(), colour, 0.007f);
                    } else {
                        renderLightBeam4D(vConsumer, poseStack, blockEntity, partialTick, thisBeamOpacity, 0.07f, (float) blockEntity.getDistance(), colour, 0.007f);
                    }
                    poseStack.m_85849_();
                }

                // Drawn in the same pose as the plain cone, after preparePoseStack has placed the
                // head.
                renderFakeVolumetricBeams(vConsumer, poseStack, blockEntity, camera, partialTick, thisBeamOpacity, colour, goboSlot);

                // --- Lens glow + lens quad ---
                poseStack.m_85836_();
                poseStack.m_252880_(0.5f, 0.64f, 0.163f);
                renderLensGlow(vConsumer, poseStack, colour, 0.055f);
                poseStack.m_85849_();
                // renderLens takes the lens coordinates itself, so it runs after the lens
                // translation has been undone.
                renderLens(bufferSource, poseStack, thisBeamOpacity, colour, 0.055f, 0.5f, 0.64f, 0.163f);
                // Restores the pose saved at the start of this deferred render, undoing the camera
                // offset and fixture transforms.
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Position the deferred renderer reports for this beam, taken from the block
                // position.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    private void renderFakeVolumetricBeams(VertexConsumer builder, PoseStack poseStack, SpotXtremeGoboBlockEntity blockEntity, Camera camera, float partialTick, float alpha, int color, int goboSlot) {
        // The pattern for the slot supplies one transform per beam. Each sets that beam's
        // direction, brightness and width.
        FakeVolumetricBeamPattern pattern = GoboLibrary.SpotXtreme.getPattern(goboSlot);

        final float LENS_X = 0.5f, LENS_Y = 0.64f, LENS_Z = 0.163f;
        
        float beamLength = (float) blockEntity.getDistance();
        
        poseStack.m_85836_();
        poseStack.m_252880_(LENS_X, LENS_Y, LENS_Z);
        // The whole pattern turns about the lens axis by the gobo rotation in degrees.
        poseStack.m_252781_(new org.joml.Quaternionf().rotateZ((float)Math.toRadians(blockEntity.getGoboRotation())));

        // Zoom scales the spread of the individual beam angles
        float zoomFactor = blockEntity.getPartialZoom(partialTick) / 255.0f * 2.0f;

        for (FakeVolumetricBeamPattern.BeamTransform t : pattern.getTransforms()) {
            float beamAlpha = alpha * t.alphaMult();
            float beamThickness = 0.07f * t.thicknessMult();
            float startThick = 0.007f * t.thicknessMult();

            // Each beam gets its own saved pose, so its rotations do not add onto the next beam's.
            poseStack.m_85836_();
            poseStack.m_252781_(new org.joml.Quaternionf().rotateZ((float)Math.toRadians(t.panDeg())));
            // Only tilt is scaled by zoom, so zoom widens or narrows the spread while each beam
            // keeps its angle around the axis.
            poseStack.m_252781_(new org.joml.Quaternionf().rotateX((float)Math.toRadians(t.tiltDeg() * zoomFactor)));

            if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                renderLightBeam2D(builder, poseStack, blockEntity, camera, beamAlpha, beamThickness, beamLength, color, startThick);
            } else {
                renderLightBeam4D(builder, poseStack, blockEntity, partialTick, beamAlpha, beamThickness, beamLength, color, startThick);
            }
            
            poseStack.m_85849_();
        }

        // Restores the pose from before the lens translation and gobo rotation, leaving the
        // caller's stack unchanged.
        poseStack.m_85849_();
    }

    /**
     * Applies the same transforms as renderModel, without saving or restoring the pose and without
     * drawing. The caller owns the pose, and each beam is then drawn in the tilted head's local
     * space.
     */
    @Override
    public void preparePoseStack(SpotXtremeGoboBlockEntity blockEntity, PoseStack poseStack, Direction facing,
                                 float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0, 0.5F);

        if (isHanging) {
            var hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0D, 0.5D, 0D);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0D, -0.5D, 0D);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        if (isHanging) {
            // Uses the same tick cache as renderModel, so within one tick the beam and the model
            // share one offset array.
            float[] transforms = getThrottledStructuralTransforms(blockEntity, blockState);
            poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        if (isFlipped) {
            poseStack.m_85837_(0.5D, 0.5D, 0.5D);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        }

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);

        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));

        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();

        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        // Ends after the tilt and pivot undo, with the pose matching the space the tilt model is
        // drawn in.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));

        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
