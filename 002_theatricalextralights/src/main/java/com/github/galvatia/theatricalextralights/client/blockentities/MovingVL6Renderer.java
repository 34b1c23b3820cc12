/*
 * Draws a moving-head fixture in three stacked pieces (a static base, a pan part and a tilt part)
 * and queues its light beam for a later pass. renderModel places the base from the block's facing,
 * hang side, support and flip. It then turns the pan part about the fixture's pan pivot and the
 * tilt part about its tilt pivot, each angle blended between the previous and current tick.
 * beforeRenderBeam registers a deferred renderer that receives a fresh pose stack, rebuilds the
 * same pose with preparePoseStack, and draws an open beam or a fan of gobo beams plus the lens.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingVL6BlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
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

public class MovingVL6Renderer extends ExtraLightsFixtureRenderer<MovingVL6BlockEntity> {

    /**
     * Baked models are looked up on the first renderModel call and then reused for every block
     * entity drawn by this renderer instance.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MovingVL6Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(MovingVL6BlockEntity blockEntity, PoseStack poseStack, VertexConsumer consumer, Direction direction,
                             float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null){
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }

        if(cachedPanModel == null){
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }

        if(cachedTiltModel == null){
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // Moves to the block's horizontal centre so the hang and facing rotations below turn the
        // model about the middle of the block; the matching negative shift after the facing
        // rotation undoes it.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        if(isHanging){
            Direction direction1 = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Lifts the pivot to the block's vertical centre for the hang rotations. A hang
            // direction on the vertical axis gets no rotation, north or south hangs get two turns,
            // and east or west hangs get one, with the sign chosen by the side.
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if(direction1.m_122434_() != Direction.Axis.Y){
                if(direction1.m_122434_() == Direction.Axis.Z){
                    if(direction1 == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(direction1 == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        // Turns the fixture to its facing, using the direction's angle in degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        if(isHanging){
            // With a supporting structure, the fixture supplies the offset for that pair of block
            // states. Without one, a fixed lift of 0.19 is used. The following -0.08 applies in
            // both cases, so an unsupported fixture ends up 0.11 above its unhung position.
            Optional<BlockState> blockStateOptional = blockEntity.getSupportingStructure();
            if(blockStateOptional.isPresent()) {
                float[] translation = blockEntity.getFixture().getTransforms(blockState, blockStateOptional.get());
                poseStack.m_252880_(translation[0], translation[1], translation[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // Flipped fixtures are turned 180 degrees about the block centre by shifting to (0.5, 0.5,
        // 0.5), rotating and shifting back.
        if(isFlipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The base is drawn before any pan or tilt so it stays still, while each later piece
        // inherits every transform already applied.
        minecraftRenderModel(poseStack, consumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panOffset = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panOffset[0], panOffset[1], panOffset[2]);
        // Pan is blended between ticks: prevPan 10, pan 20 and partialTicks 0.25 give 10 + 10 ×
        // 0.25 = 12.5 degrees. It sits between the pivot offset and its negation so the pan part
        // turns about that pivot.
        poseStack.m_252781_(
            Axis.f_252436_.m_252977_(
                blockEntity.getPrevPan() + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks
            )
        );
        poseStack.m_252880_(-panOffset[0], -panOffset[1], -panOffset[2]);
        // The pan part is drawn after the pan turn but before tilt, while the tilt part below
        // picks up both turns.
        minecraftRenderModel(poseStack, consumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        // A fixed half turn on the tilt axis comes before the live tilt, with opposite sign when
        // flipped. The tilt values are ints but the blend is computed as a float, so in-between
        // angles are not rounded.
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (currentTilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);
        minecraftRenderModel(poseStack, consumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read from the client config when the renderer is constructed; Double is immutable, so a
     * later reassignment of the config field is not seen by this instance.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(MovingVL6BlockEntity blockEntity, PoseStack poseStack, VertexConsumer consumer, MultiBufferSource buffer, Direction direction,
                                 float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // The deferred render is only queued when the current intensity is above zero at this
        // call, so a fade whose current value has reached zero draws nothing even if the previous
        // tick was brighter.
        if(blockEntity.getIntensity() > 0.0F) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {

            @Override
            public void render(
                MultiBufferSource.BufferSource bufferSource,
                PoseStack poseStack,
                Camera camera,
                float partialTick
                ) {
                // This pose stack is the one handed to the deferred renderer, not the outer one,
                // so it starts without the block transforms. It is offset by the block position
                // relative to the camera and then rebuilt through preparePoseStack. This push is
                // balanced by the final pop of the method.
                poseStack.m_85836_();
                Vec3 vec3 = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85837_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_);
                preparePoseStack(blockEntity, poseStack, direction, partialTick, isFlipped, blockState, isHanging);
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int beamColour = blockEntity.getColour();
                // Intensity is treated as 0 to 255 and scaled by the config opacity, so intensity
                // 128 with beamOpacity 0.5 gives 128 / 255 × 0.5 ≈ 0.25.
                float opacity = (intensity / 255.0F) * beamOpacity.floatValue();

                VertexConsumer beamBuffer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // Get gobo value (0 = open, 1-255 = gobo pattern)
                int goboValue = blockEntity.getGobo();

                // Shared start width for both the open beam and each gobo beam.
                float beamStartWidth   = 0.07F;
                
                // Render beam (open or with gobo pattern)
                if (goboValue == 0 ) {
                    // Open beam - no gobo (solid beam)
                    if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                        poseStack.m_85836_();
                        // The origin (0.5, 0.781, 0.2) is in the tilt part's space set up by
                        // preparePoseStack, and the 2D and 4D paths use the same origin.
                        poseStack.m_252880_(0.5F, 0.781F, 0.2F);
                        renderLightBeam2D(beamBuffer, poseStack, blockEntity, camera, opacity, beamStartWidth, (float) blockEntity.getDistance(), beamColour, 0.006F);
                        poseStack.m_85849_();
                    } else {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5F, 0.781F, 0.2F);
                        renderLightBeam4D(beamBuffer, poseStack, blockEntity, partialTick, opacity, beamStartWidth, (float) blockEntity.getDistance(), beamColour, 0.006F);
                        poseStack.m_85849_();
                    }

                }
                
                // If gobo is active, render multiple thin beams
                if (goboValue > 0) {

                    // Negative gobo values match neither branch, so only the lens parts are drawn.
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5F, 0.781F, 0.2F);
                    
                    // Calculate number of beams from gobo value
                    // gobo 1 = 2 beams, gobo 255 = 15 beams
                    int gobo = goboValue;
                    // Integer truncation sets the steps: gobo 1 gives 2 + 0 = 2, gobo 128 gives 2
                    // + (int)(127 / 255 × 14 ≈ 6.97) = 8, and gobo 255 gives 2 + (int)(13.95) =
                    // 15.
                    int beamCount = 2 + (int)(((gobo - 1) / 255.0f) * 14);
                    
                    // Get zoom value (0-255 DMX range) and spread angle range
                    // Minimum = 1° spread when zoom=0 (narrow dot beam)
                    // Maximum = 45° spread when zoom=255 (wide beam)
                    final float MIN_SPREAD_ANGLE = (float) Math.PI / 180.0f;  // 1 degree minimum
                    // The spread is in radians, so a halfway zoom of 127.5 normalises to 0.5 and
                    // gives about 0.0175 + 0.5 × (0.785 − 0.0175) ≈ 0.40, roughly 23 degrees.
                    final float MAX_SPREAD_ANGLE = (float) Math.PI / 4.0f;    // 45 degrees maximum
                    
                    // Get zoom value with partial tick interpolation for smooth animation
                    float zoomInterpolated = blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick;
                    // Normalize zoom to 0.0 - 1.0
                    float zoomNormalized = zoomInterpolated / 255.0f;

                    // Calculate spread angle based on normalized zoom
                    // zoom=0: 1° (narrow), zoom=255: 45°
                    float spreadAngle = MIN_SPREAD_ANGLE + (zoomNormalized * (MAX_SPREAD_ANGLE - MIN_SPREAD_ANGLE));

                    // Apply gobo spin if active
                    if (blockEntity.getGoboSpin() > 0) {
                        // Turns the whole fan by the stored gobo rotation before any beam is
                        // drawn, but only while spin is above zero; with spin at zero the fan
                        // keeps its default orientation whatever rotation is stored.
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                    }
                    
                    // Render artificial gobo beams
                    renderGoboBeams(beamBuffer, poseStack, blockEntity, camera, opacity, beamStartWidth, (float) blockEntity.getDistance(), beamColour, 0.01F, beamCount, spreadAngle );

                    // Restores the pose so the origin shift and spin do not carry into the lens
                    // drawing.
                    poseStack.m_85849_();
                }
                
                poseStack.m_85836_();
                poseStack.m_252880_(0.5F, 0.8125F, 0.02F);
                // The glow sits nearer the front than the beam origin and is scoped by its own
                // push and pop, while renderLens takes its position as arguments and works on the
                // head pose directly.
                renderLensGlow(beamBuffer, poseStack, beamColour, 0.1F);
                poseStack.m_85849_();
                renderLens(bufferSource, poseStack, opacity, beamColour, 0.2F, 0.5F, 0.78125F, 0.14F);
                // Closes the push made at the start of this render, returning the stack to the
                // state the deferred pass handed over.
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Reports a position derived from the block's position for the deferred pass,
                // without using partialTick.
                return blockEntity.m_58899_().m_252807_();
            }
            });
        }
    }

    /**
     * Repeats renderModel's transform chain step for step without drawing, so the beam and lens
     * land on the tilt part; a change to either chain has to be copied to the other or the beam
     * will leave the head at the wrong spot.
     */
    @Override
    public void preparePoseStack(MovingVL6BlockEntity blockEntity, PoseStack poseStack, Direction direction,
                                 float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        if(isHanging){
            Direction direction1 = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if(direction1.m_122434_() != Direction.Axis.Y){
                if(direction1.m_122434_() == Direction.Axis.Z){
                    if(direction1 == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(direction1 == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        if(isHanging){
            Optional<BlockState> blockStateOptional = blockEntity.getSupportingStructure();
            if(blockStateOptional.isPresent()) {
                float[] translation = blockEntity.getFixture().getTransforms(blockState, blockStateOptional.get());
                poseStack.m_252880_(translation[0], translation[1], translation[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        if(isFlipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Ends with both pan and tilt applied, leaving the pose in the tilt part's space that the
        // beam and lens offsets in the deferred render are measured from.
        float[] panOffset = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panOffset[0], panOffset[1], panOffset[2]);
        poseStack.m_252781_(
                Axis.f_252436_.m_252977_(
                        blockEntity.getPrevPan() + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks
                )
        );
        poseStack.m_252880_(-panOffset[0], -panOffset[1], -panOffset[2]);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (currentTilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);
    }
}
