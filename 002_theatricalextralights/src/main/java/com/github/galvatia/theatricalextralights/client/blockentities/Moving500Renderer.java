/*
 * Draws a moving-head light fixture in three stacked models (static base, pan part, tilt head) and
 * queues its light beam, lens glow and lens for a later lazy render pass. renderModel and
 * preparePoseStack apply the same chain of pose transforms: block centring, hang-direction
 * rotation, facing rotation, support offsets, optional flip, then interpolated pan and tilt.
 * renderModel draws a model after each stage. preparePoseStack only rebuilds the transforms, so
 * the beam drawn later lines up with the tilt head. The two transform chains must be kept
 * identical or the beam will drift away from the drawn head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Moving500BlockEntity;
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

public class Moving500Renderer extends ExtraLightsFixtureRenderer<Moving500BlockEntity> {

    
    /**
     * Baked models are looked up lazily on the first renderModel call from that block entity's
     * fixture. They are then reused for every later call on this renderer without reading the
     * fixture again.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;
    
    public Moving500Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Moving500BlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertices,
            Direction direction, float partialTicks, boolean flipped, BlockState blockState, boolean hanging, int packedLight, int packedOverlay) {
        
        // Each cache is filled independently while null, so a lookup that returns null is simply
        // retried on the next frame.
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        // The hanging transform is bracketed by +0.5 and -0.5 on the vertical offset, so the hang
        // rotations act about the block's middle height. A hang direction on the Y axis gets no
        // extra rotation.
        if (hanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0d, 0.5d, 0.0d);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    // SOUTH and the other Z direction share the first rotation and differ only in
                    // the sign of the second (-90 versus 90). EAST and WEST likewise differ only
                    // in sign.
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
            poseStack.m_85837_(0.0d, -0.5d, 0.0d);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));

        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);

        // When there is a supporting structure, the fixture supplies an offset based on both block
        // states. Otherwise a fixed 0.19 is used. The -0.08 always follows, so an unsupported
        // hanging fixture nets 0.19 - 0.08 = 0.11.
        if (hanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0d, 0.19d, 0.0d);
            }
            poseStack.m_85837_(0.0d, -0.08d, 0.0d);
        }

        // Flipping is bracketed by +0.5 and -0.5 on all three axes, so the 180 turn happens about
        // the block centre rather than its corner.
        if (flipped) {
            poseStack.m_85837_(0.5d, 0.5d, 0.5d);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5d, -0.5d, -0.5d);
        }

        // The static base is drawn before any pan or tilt transform, so it never moves with the
        // head.
        minecraftRenderModel(poseStack, vertices, blockState, cachedStaticModel, packedLight, packedOverlay);

        // The pan offset is applied, the angle is applied, then the same offset is negated, so the
        // pan angle acts about the fixture's pan position instead of the origin.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);

        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();

        // The angle is linearly interpolated between the last two ticks. For example, prevPan 10,
        // pan 20 and partialTicks 0.25 give 10 + 10 * 0.25 = 12.5.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float)(prevPan + (pan - prevPan) * partialTicks )));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // The pan model is drawn with the pan transform still on the stack. The tilt transforms
        // below stack on top of it, so the tilt head inherits the pan.
        minecraftRenderModel(poseStack, vertices, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();

        // A fixed half turn comes before the tilt angle, with its sign reversed when flipped.
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }

        // Same interpolation as pan. For example, prevTilt 0, tilt -40 and partialTicks 0.5 give
        // -20.
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float)(prevTilt + (tilt - prevTilt )* partialTicks)));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertices, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    
    /**
     * Read from the client config once, when the renderer is constructed. Config changes made
     * later are not seen by this instance.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(Moving500BlockEntity blockEntity, PoseStack poseStack,
            VertexConsumer vertices, MultiBufferSource multiBufferSource, Direction direction,
            float partialTicks, boolean flipped, BlockState stateAtPos, boolean hanging, int packedLight,
            int packedOverlay) {

        // The intensity check runs when the render is queued. A fixture at zero intensity queues
        // nothing this frame.
        if (blockEntity.getIntensity() > 0) {

            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {

                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera,
                        float partialTick) {

                    // This push is matched by the pop at the end of render, so everything applied
                    // inside this render stays local to it.
                    poseStack.m_85836_();

                    Vec3 fixturePos = Vec3.m_82528_(blockEntity.m_58899_());

                    Vec3 cameraPos = camera.m_90583_();
                    // The fixture position is turned into an offset from the camera before the
                    // shared fixture transforms are reapplied through preparePoseStack.
                    Vec3 offset = fixturePos.m_82546_(cameraPos);

                    poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                    preparePoseStack(blockEntity, poseStack, direction, partialTick, flipped, stateAtPos, hanging);

                    float interpolatedIntensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    int color = blockEntity.getColour();
                    // Intensity is treated as a 0–255 value and scaled by the configured opacity.
                    // For example, intensity 128 with opacity 0.5 gives 128 / 255 * 0.5 ≈ 0.251.
                    float alpha = (interpolatedIntensity / 255.0f) * beamOpacity.floatValue();

                    // Beam render type from Beam2DRenderTypes
                    VertexConsumer vertices = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    // A gobo of 0 draws a single plain beam, and a positive gobo draws several
                    // gobo beams. A negative value draws neither, although the lens glow and lens
                    // below are still drawn.
                    int gobo = blockEntity.getGobo();
                    if (gobo == 0) {


                        // The config chooses between the 2D beam, which is built using the camera,
                        // and renderLightBeam4D, which takes partialTick instead. Both start from
                        // the same offset, width, length and lens size.
                        if(TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            
                            poseStack.m_85836_();
                        // The vertical 0.781 matches the lens height 12.5 / 16 = 0.78125 used
                        // below, so the beam starts at the lens.
                        poseStack.m_252880_(0.5f, 0.781f, 0.2f);

                        float minWidth = 0.07f;

                        // Beam length from the block entity's distance
                        float length = (float) blockEntity.getDistance();
                        float lensSize = 0.006f;
                        renderLightBeam2D(vertices, poseStack, blockEntity, camera, alpha, minWidth, length, color, lensSize);

                        poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                        poseStack.m_252880_(0.5f, 0.781f, 0.2f);

                        float minWidth = 0.07f;

                        // Beam length from the block entity's distance
                        float length = (float) blockEntity.getDistance();
                        float lensSize = 0.006f;
                        renderLightBeam4D(vertices, poseStack, blockEntity, partialTick, alpha, minWidth, length, color, lensSize);

                        poseStack.m_85849_();
                        }

                    }

                    if(gobo > 0) {
                        poseStack.m_85836_();
                        // Gobo beams start at depth 0.023 rather than the 0.2 used by the plain
                        // beam, matching the depth of the lens glow.
                        poseStack.m_252880_(0.5f, 0.781f, 0.023f);

                        // Determine number of beams based on gobo value
                        int numBeams = 2 + (int) ((gobo - 1) / 255f * 14); // at least 2 beams

                        // Calculate beam width from zoom value (interpolate between min and max)
                        float minBeamWidth = 1.0f * (float) Math.PI / 180f; // 1 degree
                        float maxBeamWidth = 45.0f * (float) Math.PI / 180f; // 45 degrees
                        float interpolatedZoom = blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick;
                        float zoomProgress = interpolatedZoom / 255f;
                        // Zoom 0 gives the 1 degree minimum (about 0.0175 rad) and zoom 255 gives
                        // 45 degrees (about 0.785 rad). Zoom 127.5 lands halfway, about 0.401 rad
                        // or 23 degrees.
                        float beamWidth = minBeamWidth + (maxBeamWidth - minBeamWidth) * zoomProgress;

                        // Apply gobo spin rotation
                        if(blockEntity.getGoboSpin() > 0) {
                            // The rotation is applied only while spin is positive. With spin at 0
                            // the gobo pattern keeps its unrotated orientation even if a rotation
                            // value is stored.
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                        }

                            renderGoboBeams(vertices, poseStack, blockEntity, camera,
                                    alpha, 0.07f, (float) blockEntity.getDistance(), color, 0.01f, numBeams, beamWidth);


                        poseStack.m_85849_();
                    }

                    // The lens glow and lens are drawn for every gobo value, on top of whichever
                    // beam was drawn above.
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, 12.5f / 16f, 0.023f);

                    float viewDotSize = 0.12f;
                    renderLensGlow(vertices, poseStack, color, viewDotSize);

                    poseStack.m_85849_();

                    float beamWidth = 0.16f; // 160mm diameter
                    float beamHeightCm = 14.0f; // 14cm tall
                    // 14 cm converts to 0.14 blocks, at 100 cm per block.
                    float beamHeight = beamHeightCm / 100.0f; // Convert cm to blocks

                    // Unlike the other parts, renderLens receives the buffer source itself rather
                    // than the beam vertex consumer. It is given the lens position as separate
                    // arguments instead of a prior offset on the stack.
                    renderLens(bufferSource, poseStack, alpha, color, beamWidth, 0.5f, 12.5f / 16f, beamHeight);


                    // Closes the push made at the start of render, undoing the camera offset and
                    // the fixture transforms.
                    poseStack.m_85849_();
                }

                @Override
                public Vec3 getPos(float partialTick) {
                    // The position reported for this queued render is derived from the block
                    // entity's position when it is asked for. It is not captured at queue time.
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }

    }

    /**
     * Repeats renderModel's transform chain step for step but draws nothing, leaving the stack at
     * the tilt head's frame for the beam. Any change to the transforms in renderModel has to be
     * mirrored here.
     */
    @Override
    public void preparePoseStack(Moving500BlockEntity blockEntity, PoseStack poseStack, Direction direction,
            float partialTicks, boolean flipped, BlockState stateAtPos, boolean hanging) {
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (hanging) {
            Direction hangDirection = stateAtPos.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0d, 0.5d, 0.0d);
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
            poseStack.m_85837_(0.0d, -0.5d, 0.0d);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));

        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);

        if (hanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(stateAtPos, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0d, 0.19d, 0.0d);
            }
            poseStack.m_85837_(0.0d, -0.08d, 0.0d);
        }

        if (flipped) {
            // The flip offsets are passed as floats here, where renderModel uses double literals.
            // The values are the same 0.5.
            poseStack.m_85837_(0.5f, 0.5f, 0.5f);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5f, -0.5f, -0.5f);

        }

        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);

        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();

        poseStack.m_252781_(Axis.f_252436_
                .m_252977_((float) (prevPan + (pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();

        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }

        // After this step and the negated tilt offset, the stack is in the same state as when
        // renderModel draws the tilt model.
        poseStack.m_252781_(Axis.f_252529_
                .m_252977_((float) (prevTilt + (tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
