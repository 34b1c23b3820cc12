/*
 * Draws a pan/tilt moving-head fixture in three parts and schedules its beam, gobo beams and lens
 * for a later lazy pass. renderModel builds the fixture's placement on the pose stack from hang
 * direction, facing, attachment offset and an optional flip. It then draws the static model,
 * applies the pan angle and draws the pan model, then applies the tilt angle and draws the tilt
 * model, so each part inherits the transforms before it. beforeRenderBeam registers a lazy
 * renderer that calls preparePoseStack, which repeats the same placement, pan and tilt steps
 * without drawing, so the beam starts from the tilted head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.VervespotBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class VervespotRenderer extends ExtraLightsFixtureRenderer<VervespotBlockEntity>{

    /**
     * Baked models are fetched on the first renderModel call and reused on every later call for as
     * long as this renderer instance exists.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public VervespotRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The steps are cumulative on the caller's pose stack and their order matters: placement, then
     * static draw, then pan, then tilt. preparePoseStack must apply the same sequence so the beam
     * lines up with the drawn head.
     */
    @Override
    public void renderModel(VervespotBlockEntity fixture, PoseStack poseStack, VertexConsumer vertexConsumer, Direction exitingDir, float partialTicks, boolean flipped, BlockState state, boolean isHanging, int packedLight, int packedOverlay) {
        // Cache models initially
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getTiltModel());

        // The 0.5 offsets here and the matching -0.5 offsets after the facing angle bracket the
        // hang and facing angles, so those angles act about the block's middle rather than its
        // corner.
        poseStack.m_252880_(0.5f, 0, 0.5f);

        if(isHanging) {
            Direction dir = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            // A hang direction on the Y axis gets no extra angle. Z-axis directions get two
            // angles, with SOUTH using -90 and any other Z direction +90 for the second. X-axis
            // directions get one angle: EAST uses -90 and the other uses +90.
            if(dir.m_122434_() != Direction.Axis.Y) {
                if(dir.m_122434_() == Direction.Axis.Z) {
                    if(dir == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(dir == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(exitingDir.m_122435_()));

        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if(isHanging) {
            var optAttachedTo = fixture.getSupportingStructure();
            // With a supporting structure, the fixture's own transform array supplies the three
            // offsets. Without one, a fixed 0.19 is used instead. The -0.08 that follows applies
            // in both cases.
            if(optAttachedTo.isPresent()) {
                var attachment = fixture.getFixture().getTransforms(state, optAttachedTo.get());
                poseStack.m_252880_(attachment[0], attachment[1], attachment[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        // Flipped fixtures get a 180 degree angle bracketed by 0.5 offsets, so the turn is about
        // the block's centre point.
        if (flipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        minecraftRenderModel(poseStack, vertexConsumer, state, cachedStaticModel, packedLight, packedOverlay);
        var panPivotPoint = fixture.getFixture().getPanRotationPosition();
        // The pivot point is applied, then the interpolated angle, then the negated pivot, so the
        // pan part turns about its pivot. For example, prevPan 10, pan 30 and partialTicks 0.25
        // give 10 + 20 * 0.25 = 15 degrees.
        poseStack.m_252880_(panPivotPoint[0], panPivotPoint[1], panPivotPoint[2]);
        var prevPan = fixture.getPrevPan();
        var pan = fixture.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panPivotPoint[0], -panPivotPoint[1], -panPivotPoint[2]);
        minecraftRenderModel(poseStack, vertexConsumer, state, cachedPanModel, packedLight, packedOverlay);
        var tiltPivotPoint = fixture.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPivotPoint[0], tiltPivotPoint[1], tiltPivotPoint[2]);
        var prevTilt = fixture.getPrevTilt();
        var tilt = fixture.getTilt();
        // The tilt base angle is -180 when flipped and 180 otherwise. The interpolated tilt is
        // then added on top, in the same way as pan.
        if(flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltPivotPoint[0], -tiltPivotPoint[1], -tiltPivotPoint[2]);
        minecraftRenderModel(poseStack, vertexConsumer, state, cachedTiltModel, packedLight, packedOverlay);
    }


    // Beam Setup section

    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(VervespotBlockEntity fixture, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction exitingDir, float partialTicks, boolean flipped, BlockState state, boolean isHanging, int packedLight, int packedOverlay) {
        // The intensity check happens when the lazy render is registered. A fixture at zero
        // intensity schedules nothing for this frame.
        if(fixture.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTicks) {
                    poseStack.m_85836_();
                    // The render starts from the block position minus the camera position, so the
                    // following steps work in camera-relative space before preparePoseStack adds
                    // the fixture's own placement.
                    var offset = Vec3.m_82528_(fixture.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
                    preparePoseStack(fixture, poseStack, exitingDir, partialTicks, flipped, state, isHanging);
                    float brightness = fixture.getPrevIntensity() + ((fixture.getIntensity() - fixture.getPrevIntensity()) * partialTicks);
                    int color = fixture.getColour();
                    // Interpolated brightness in the 0 to 255 range is scaled by the configured
                    // opacity. For example, brightness 127.5 with opacity 0.5 gives 0.5 * 0.5 =
                    // 0.25.
                    float alpha = (brightness / 255f) * beamOpacity.floatValue();
                    VertexConsumer consumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                    // Render 2D or 3D beam if the fixture has no gobos set
                    int goboId = fixture.getGobo();

                    // Gobo 0 draws a single plain beam, using the config to choose between the 2D
                    // and the other beam routine. Positive gobo ids draw gobo beams instead. A
                    // negative id draws neither, leaving only the glow and lens below.
                    if (goboId == 0) {
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 1.225f, -0.38f);
                            renderLightBeam2D(consumer, poseStack, fixture, camera, alpha, 0.1f, (float)fixture.getDistance(), color, 0.007f);
                            poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 1.225f, -0.38f);
                            renderLightBeam4D(consumer, poseStack, fixture, partialTicks, alpha, 0.1f, (float)fixture.getDistance(), color, 0.007f);
                            poseStack.m_85849_();
                        }
                    }
                    if (goboId > 0) {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5f, 1.225f, -0.38f);

                        // The beam count grows from 2 at gobo 1 to 16 at gobo 256, with
                        // truncation. For example, gobo 128 gives (127 / 255) * 14 = 6.97, which
                        // truncates to 6, so 8 beams.
                        int goboBeamCount = 2 + (int)(((goboId - 1) / 255f) * (16 - 2));

                        // Despite the names, both limits are in radians: about 0.01745 for 1
                        // degree and 0.7854 for 45 degrees.
                        float minDegrees = 1f * (float)(Math.PI / 180);
                        float maxDegrees = 45f * (float)(Math.PI / 180);

                        float zoom = fixture.getPrevZoom() + ((fixture.getZoom() - fixture.getPrevZoom()) * partialTicks);

                        float zoomFactor = zoom / 255f;

                        // The interpolated zoom maps linearly onto the spread. Zoom 0 gives
                        // 0.01745, zoom 255 gives 0.7854, and zoom 127.5 gives about 0.4014.
                        float spreadAngle = minDegrees + (maxDegrees - minDegrees) * zoomFactor;

                        // The gobo rotation angle is applied only while gobo spin is above zero.
                        if (fixture.getGoboSpin() > 0)
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(fixture.getGoboRotation()));
                        renderGoboBeams(consumer, poseStack, fixture, camera, alpha, 0.07f, (float)fixture.getDistance(), color, 0.01f, goboBeamCount, spreadAngle);
                        poseStack.m_85849_();
                    }

                    // Render Lens glow
                    poseStack.m_85836_();
                    // The lens glow and lens are drawn for every registered render, whatever the
                    // gobo id, from the same head offset used by the beams.
                    poseStack.m_252880_(0.5f, 1.225f, -0.38f);
                    renderLensGlow(consumer, poseStack, color, 0.15f);
                    poseStack.m_85849_();

                    renderLens(bufferSource, poseStack, alpha, color, 0.22f, 0.5f, 1.225f, -0.38f);
                    
                    // This closes the outer push at the start of render, so nothing from this
                    // fixture carries over into the next lazy render.
                    poseStack.m_85849_();

                }

                @Override
                public Vec3 getPos(float partialTicks) {
                    // The sort or distance position is taken from the block position, not from the
                    // tilted head.
                    return fixture.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Mirrors renderModel step for step, including the hang branches, attachment offsets, flip and
     * the pan and tilt pivots, but draws nothing. Any change to one method's transforms must be
     * made in the other too, or the beam will detach from the head.
     */
    @Override
    public void preparePoseStack(VervespotBlockEntity fixture, PoseStack poseStack, Direction exitingDir, float partialTicks, boolean flipped, BlockState state, boolean isHanging) {

        poseStack.m_252880_(0.5f, 0, 0.5f);

        if(isHanging) {
            Direction dir = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(dir.m_122434_() != Direction.Axis.Y) {
                if(dir.m_122434_() == Direction.Axis.Z) {
                    if(dir == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(dir == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(exitingDir.m_122435_()));

        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if(isHanging) {
            var optAttachedTo = fixture.getSupportingStructure();
            if(optAttachedTo.isPresent()) {
                var attachment = fixture.getFixture().getTransforms(state, optAttachedTo.get());
                poseStack.m_252880_(attachment[0], attachment[1], attachment[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (flipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        var panPivotPoint = fixture.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPivotPoint[0], panPivotPoint[1], panPivotPoint[2]);
        var prevPan = fixture.getPrevPan();
        var pan = fixture.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.m_252880_(-panPivotPoint[0], -panPivotPoint[1], -panPivotPoint[2]);
        var tiltPivotPoint = fixture.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPivotPoint[0], tiltPivotPoint[1], tiltPivotPoint[2]);
        var prevTilt = fixture.getPrevTilt();
        var tilt = fixture.getTilt();
        if(flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltPivotPoint[0], -tiltPivotPoint[1], -tiltPivotPoint[2]);
    }
}
