/*
 * Draws a light fixture as three baked models (static, pan, tilt) and queues a deferred pass that
 * draws its beam, glow and lens. renderModel builds the pose from hang direction, facing, flip and
 * interpolated pan and tilt, drawing each model once its steps are applied. preparePoseStack
 * repeats those steps without drawing, so the deferred pass starts from where the tilt model sits.
 * beforeRenderBeam queues that pass only while intensity is above zero, and the queued renderer
 * reads the block entity again each time it runs.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.RobitspotBlockEntity;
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

public class RobitspotRenderer extends ExtraLightsFixtureRenderer<RobitspotBlockEntity> {

    /**
     * Shared by every block entity this renderer instance draws; filled on first use and never
     * reset.
     */
    private BakedModel cachedPanModel, cachedTiltModel, cachedStaticModel;

    public RobitspotRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(RobitspotBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                            Direction facing, float partialTicks, boolean isFlipped, BlockState blockState,
                            boolean isHanging, int packedLight, int packedOverlay) {

        // Each model is fetched from the fixture of whichever block entity is drawn first, then
        // reused for all later calls.
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        poseStack.m_252880_(0.5f, 0, 0.5f);
        // Hanging fixtures first get a turn based on HANG_DIRECTION, bracketed by the +0.5 and
        // -0.5 vertical offsets so it happens around the block's middle height.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            // A Y-axis hang direction gets no extra turn; Z splits into SOUTH versus the other Z
            // direction, and X into EAST versus the other X direction.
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

        // The facing turn sits between the (0.5, 0, 0.5) and (-0.5, 0, -0.5) offsets, so it
        // happens about the block's horizontal centre.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        // With a supporting block, the fixture supplies a three-value offset for that pairing;
        // without one a fixed 0.19 is used, so after the shared -0.08 the net vertical shift is
        // 0.11.
        if(isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            }else{
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        // Flipping is a half-turn about the block centre (0.5, 0.5, 0.5), applied after hanging
        // offsets so it works on the placed fixture.
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static model is drawn before any pan or tilt steps, so it stays fixed while the head
        // moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);


        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is interpolated between ticks: prevPan 10, pan 20 and partialTicks 0.25 give 12.5.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        // The pan model is drawn after the pan step but before tilt, so tilt moves only the tilt
        // model.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // === TILT ===
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // A fixed half-turn comes before the interpolated tilt, with its sign taken from
        // isFlipped.
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
        // The tilt model is drawn last, on top of every earlier step including pan.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read once when the renderer is constructed, so later changes to the config value do not
     * reach an existing renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(RobitspotBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer,
                                 MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped,
                                 BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {

        // The check only decides whether to queue; the queued pass reads intensity, colour, gobo
        // and zoom again when it runs.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                    poseStack.m_85836_();

                    // Move to correct position
                    Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

                    // Must apply exactly the steps renderModel does, or the beam and lens would
                    // drift from the drawn head.
                    RobitspotRenderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                    // Calculate intensity with partial ticks
                    float intensity = blockEntity.getPrevIntensity() +
                            (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    int color = blockEntity.getColour();
                    // Interpolated intensity 255 with beamOpacity 0.5 gives alpha 0.5; intensity
                    // 127.5 gives 0.25.
                    float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

                    VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    int goboValue = blockEntity.getGobo();
                    // Gobo 0 draws one standard beam and above 0 draws gobo beams; a negative
                    // value draws neither, only the glow and lens below.
                    if(goboValue == 0) {
                        // Standard beam
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            // (0.5, 1.455, -0.59) is the beam anchor; the gobo, glow and lens
                            // steps below use the same values and must be kept matching.
                            poseStack.m_252880_(0.5f, 1.455f, -0.59f);
                            renderLightBeam2D(builder, poseStack, blockEntity, camera, alpha,
                                    0.12f, (float) blockEntity.getDistance(), color, 0.007f);
                            poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 1.455f, -0.59f);
                            renderLightBeam4D(builder, poseStack, blockEntity, partialTick, alpha,
                                    0.12f, (float) blockEntity.getDistance(), color, 0.007f);
                            poseStack.m_85849_();
                        }
                    }
                    if(goboValue > 0) {
                        // Gobo beams
                        poseStack.m_85836_();
                        // Beam count traced through the formula below: gobo 1 gives 2, gobo 128
                        // gives 2 + (int)(127/255*14) = 8, gobo 255 gives 2 + (int)13.94 = 15.
                        poseStack.m_252880_(0.5f, 1.455f, -0.59f);

                        // Calculate how many beams to show based on gobo value (1-255 -> 2-15 beams)
                        int beamCount = 2 + (int)(((goboValue - 1) / 255.0f) * (16 - 2));

                        // Calculate spread angle based on zoom (wider zoom = wider spread)
                        // If wider Beams around is wanted, change it
                        float minAngle = (float) Math.PI / 180f;
                        float maxAngle = (float) Math.PI / 4f;

                        float zoomInterpolated = blockEntity.getPrevZoom() +
                                (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick;

                        float zoomT = zoomInterpolated / 255.0f;

                        // Spread runs linearly from about 0.0175 at zoom 0 to about 0.785 at zoom
                        // 255; zoom 127.5 gives about 0.401.
                        float spreadAngle = minAngle + (maxAngle - minAngle) * zoomT;

                        // Apply gobo rotation if spinning is enabled
                        if(blockEntity.getGoboSpin() > 0){
                            // The current gobo rotation value is used without interpolation, and
                            // only while spin is above zero.
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                        }

                        renderGoboBeams(builder, poseStack, blockEntity, camera, alpha,
                                0.07f, (float) blockEntity.getDistance(), color, 0.01f,
                                beamCount, spreadAngle);

                        poseStack.m_85849_();
                    }

                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, 1.455f, -0.59f);
                    // Glow is drawn for every gobo value, inside its own bracketed pair so the
                    // anchor offset does not carry into renderLens.
                    renderLensGlow(builder, poseStack, color, 0.19f);
                    poseStack.m_85849_();

                    // renderLens receives the anchor as arguments instead of having it applied
                    // beforehand.
                    renderLens(bufferSource, poseStack, alpha, color, 0.25f, 0.5f, 1.455f, -0.59f);
                    // Closes the pair opened at the start of render, leaving the shared stack as
                    // it was received.
                    poseStack.m_85849_();
                }

                @Override
                public Vec3 getPos(float partialTick) {
                    // Position reported to LazyRenderers, taken from the block position rather
                    // than the camera-relative offset used in render.
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Applies the same fixture transforms as renderModel (hanging, facing, flip, pan, tilt) without drawing the models.
     */
    @Override
    public void preparePoseStack(RobitspotBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks,
                             boolean isFlipped, BlockState blockState, boolean isHanging) {
        // Every step through tilt mirrors renderModel in the same order; changing one method
        // without the other misaligns the beam from the model.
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
        if(isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            }else{
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // === PAN ===
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Same interpolation as renderModel, using the partial tick passed to the deferred pass.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // === TILT ===
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        // Same fixed half-turn plus interpolated tilt as renderModel, so the final pose matches
        // where the tilt model is drawn.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
