/*
 * Draws a moving light fixture as three stacked baked models (a fixed base, a part that pans and a
 * head that tilts) and queues its light beam, lens glow and lens for a later render pass.
 * renderModel and preparePoseStack apply the same chain of placement, hanging, flip, pan and tilt
 * transforms, so the queued beam starts from the head's pose. Pan, tilt, intensity and zoom are
 * each blended between the previous and current value by the partial tick. The three models are
 * looked up once and then reused for every block entity this renderer draws.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingVL2CBlockEntity;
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

public class MovingVL2CRenderer extends ExtraLightsFixtureRenderer<MovingVL2CBlockEntity> {

    /**
     * Filled on the first renderModel call from that block entity's fixture, then shared by all
     * later block entities this renderer draws; a null lookup result is retried on the next call.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MovingVL2CRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Each transform builds on the previous one, so the base is drawn before the pan step, the pan
     * model before the tilt step, and the tilt model last; the head therefore turns with the pan
     * as well as with its own tilt.
     */
    @Override
    public void renderModel(MovingVL2CBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if(cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if(cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        poseStack.m_252880_(0.5f, 0f, 0.5f);

        // For hanging fixtures the rotations for the hang direction are applied about a point half
        // a block up, then the pose is moved back down so the model turns about that point.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH)
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                    else
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));

                    if (hangDirection == Direction.SOUTH) poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    else poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                }else if (hangDirection == Direction.EAST) {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                } else {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);

        // The supporting block supplies its own offset; with no support the fixed steps add up to
        // a net 0.11 upward (0.19 then -0.08), while with a support only the -0.08 step is added
        // to its offset.
        if(isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0],transforms[1],transforms[2]);
            }else{
                poseStack.m_85837_(0.0,0.19,0.0);
            }
            poseStack.m_85837_(0.0,-0.08,0.0);
        }

        // Rotating 180 degrees about the block centre turns the fixture upside down without moving
        // it out of its block space.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        // Moving to the pivot, rotating and moving back makes the pan turn about the fixture's
        // pivot instead of the model origin. The angle is blended by the partial tick, e.g.
        // prevPan 10, pan 20, partialTicks 0.25 gives 12.5 degrees.
        float[] pos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pos[0],pos[1],pos[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-pos[0],-pos[1],-pos[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        float[] tiltpos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltpos[0],tiltpos[1],tiltpos[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // This fixed half turn comes before the live tilt, and its sign follows isFlipped, so
        // flipped and upright fixtures start the tilt from opposite directions.
        if (isFlipped) poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        else poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltpos[0],-tiltpos[1],-tiltpos[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read once when the renderer is built; because a Double cannot change, a later reassignment
     * of the config field does not reach this renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(MovingVL2CBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Nothing is queued while intensity is zero or lower; the queued renderer holds on to this
        // block entity and these parameters and reads live values from the block entity when it
        // runs.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                    // This push is paired with the pop at the end of render, so the camera offset
                    // and fixture transforms do not leak into other queued renders.
                    poseStack.m_85836_();
                    // The pose is placed at the block position minus the camera position, so the
                    // deferred pass draws relative to the camera.
                    Vec3 offsetVector = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(offsetVector.f_82479_, offsetVector.f_82480_, offsetVector.f_82481_);
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                    // Opacity scales with the blended intensity, e.g. intensity 127.5 with a
                    // configured opacity of 1.0 gives 0.5.
                    float intensity = blockEntity.getPrevIntensity() + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick);
                    int lightColour = blockEntity.getColour();
                    float lightOpacity = (intensity / 255f) * beamOpacity.floatValue();
                    VertexConsumer vc = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    int goboValue = blockEntity.getGobo();
                    // A gobo of 0 draws one plain beam, chosen by config between the 2D and the
                    // other beam renderer; a positive gobo draws several beams; a negative value
                    // draws neither, and only the glow and lens below are drawn.
                    if (goboValue == 0) {
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                            renderLightBeam2D(vc, poseStack, blockEntity, camera, lightOpacity, 0.07f, (float) blockEntity.getDistance(), lightColour, 0.007f);
                            poseStack.m_85849_();
                        }else{
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                            renderLightBeam4D(vc, poseStack, blockEntity, partialTick, lightOpacity, 0.07f, (float) blockEntity.getDistance(), lightColour,0.007f);
                            poseStack.m_85849_();
                        }
                    }

                    if (goboValue > 0) {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5f, 0.781f, 0.2f);

                        // Gobo value selects between 2 and 16 beams
                        int beamCount = 2 + (int)((goboValue - 1) / 255.0f * 14);
                        float minConeAngle = 0.017453292f;
                        float maxConeAngle = 0.7853982f;
                        // The cone angle moves linearly from the minimum to the maximum as zoom
                        // goes from 0 to 255; zoom 127.5 gives a fraction of 0.5 and about 0.401.
                        float interpolatedZoom = blockEntity.getPrevZoom() + ((blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick);
                        float zoomFraction = interpolatedZoom / 255.0f;
                        float finalConeAngle = minConeAngle + (maxConeAngle - minConeAngle) * zoomFraction;
                        // The spin rotation is applied before the beams are drawn so the whole set
                        // of gobo beams turns together; with spin at zero or below the beams keep
                        // a fixed orientation.
                        if (blockEntity.getGoboSpin() > 0) {
                            float spinAngle = blockEntity.getGoboRotation();
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(spinAngle));
                        }
                        renderGoboBeams(vc, poseStack, blockEntity, camera, lightOpacity, 0.07f, (float)blockEntity.getDistance(), lightColour, 0.01f, beamCount, finalConeAngle);
                        poseStack.m_85849_();
                    }

                    // The glow is drawn at the same lens point the beams start from, inside its
                    // own push and pop so its offset does not move the lens drawn next.
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, (25f / 32.0f), 0.2f);
                    renderLensGlow(vc, poseStack, lightColour, 0.15f);
                    poseStack.m_85849_();

                    renderLens(bufferSource, poseStack, lightOpacity, lightColour, 0.2f, 0.5f, (25f / 32.0f), 0.14f);
                    poseStack.m_85849_();
                }

                // Gives LazyRenderers a position taken from the block position, independent of the
                // partial tick.
                @Override
                public Vec3 getPos(float partialTick) {
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Repeats renderModel's transform chain in the same order without drawing anything, leaving
     * the pose at the tilted head so the beam lines up with the drawn model; any change to one
     * chain has to be made in the other as well.
     */
    @Override
    public void preparePoseStack(MovingVL2CBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5f, 0f, 0.5f);

        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH)
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
                    else
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));

                    if (hangDirection == Direction.SOUTH) poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                    else poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                }else if (hangDirection == Direction.EAST) {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                } else {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);

        if(isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0],transforms[1],transforms[2]);
            }else{
                poseStack.m_85837_(0.0,0.19,0.0);
            }
            poseStack.m_85837_(0.0,-0.08,0.0);
        }

        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The pan and tilt steps must stay in this order and match renderModel, since the tilt
        // pivot is reached through the already panned pose.
        float[] pos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pos[0],pos[1],pos[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-pos[0],-pos[1],-pos[2]);
        float[] tiltpos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltpos[0],tiltpos[1],tiltpos[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        if (isFlipped) poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
        else poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltpos[0],-tiltpos[1],-tiltpos[2]);
    }
}
