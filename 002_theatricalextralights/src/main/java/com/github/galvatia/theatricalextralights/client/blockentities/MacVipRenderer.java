/*
 * Draws a moving-head fixture as three stacked baked models (a static base, a pan part and a tilt
 * part) and then queues a deferred beam pass for it. renderModel places the base from the block's
 * facing, hang direction, supporting structure and flip state, then layers the pan and tilt
 * rotations on top. preparePoseStack repeats that same transform chain without drawing, so the
 * deferred beam pass starts from the tilt head's frame. The two chains must stay step-for-step
 * identical or the beam will drift away from the lens. The three cached models are shared by every
 * block entity this renderer draws.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MacVipBlockEntity;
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

public class MacVipRenderer extends ExtraLightsFixtureRenderer<MacVipBlockEntity> {

    /**
     * Filled lazily from the first block entity rendered and reused for all later ones, so every
     * fixture drawn here gets the models resolved at that first call.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MacVipRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(MacVipBlockEntity blockEntity, PoseStack poseStack, VertexConsumer buffer, Direction rotation, float partialTicks, boolean flipped, BlockState state, boolean hanging, int packedLight, int packedOverlay) {
        // Each model is looked up once; later frames skip the platform lookup because the field is
        // no longer null.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // The +0.5 here and the -0.5 after the facing rotation make that rotation pivot around the
        // block's horizontal centre rather than its corner.
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (hanging) {
            Direction direction = state.m_61143_(HangableBlock.HANG_DIRECTION);
            // The +0.5 / -0.5 pair around the hang rotations moves their pivot to the block's
            // vertical centre. A hang direction on the Y axis gets no extra rotation, Z-axis
            // directions split on SOUTH versus the other side, and X-axis directions split on EAST
            // versus the other side.
            poseStack.m_85837_(0, 0.5, 0);
            if (direction.m_122434_() != Direction.Axis.Y) {
                if (direction.m_122434_() == Direction.Axis.Z) {
                    if (direction == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        if (hanging) {
            // With a supporting structure, the fixture supplies an offset for that state pair;
            // without one, a fixed 0.19 lift is used. The -0.08 below applies in both cases, so
            // the unsupported net lift is 0.11.
            Optional<BlockState> potentialBlockState = blockEntity.getSupportingStructure();
            if (potentialBlockState.isPresent()) {
                float[] rotationValues = blockEntity.getFixture().getTransforms(state, potentialBlockState.get());
                poseStack.m_252880_(rotationValues[0], rotationValues[1], rotationValues[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (flipped) {
            // Rotates 180 degrees around the block's full centre (0.5, 0.5, 0.5) so an upside-down
            // fixture stays inside its own block space.
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Drawn before the pan and tilt transforms are pushed, so the base never follows the
        // head's motion.
        minecraftRenderModel(poseStack, buffer, state, cachedStaticModel, packedLight, packedOverlay);

        //Mac VIP specific model code here
        float[] configuredTransformations = blockEntity.getFixture().getPanRotationPosition();
        // The pan rotation pivots on the fixture's configured point: translate to it, rotate,
        // translate back.
        poseStack.m_252880_(configuredTransformations[0], configuredTransformations[1], configuredTransformations[2]);
        int prevPan = blockEntity.getPrevPan();
        int newPan = blockEntity.getPan() - prevPan;
        // Pan angle is interpolated between ticks: prevPan 10, pan 30, partialTicks 0.25 gives 10
        // + 20 * 0.25 = 15 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + newPan * partialTicks));
        poseStack.m_252880_(-configuredTransformations[0], -configuredTransformations[1], -configuredTransformations[2]);
        // The pan model is drawn after the pan rotation but before the tilt rotation, so it turns
        // with pan only. The tilt model below inherits both rotations.
        minecraftRenderModel(poseStack, buffer, state, cachedPanModel, packedLight, packedOverlay);
        configuredTransformations = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(configuredTransformations[0], configuredTransformations[1], configuredTransformations[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int newTilt = blockEntity.getTilt() - prevTilt;
        // A fixed half turn orients the head before the live tilt is added; the sign flips when
        // the fixture is flipped so the head faces the right way in both states.
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        // Same interpolation as pan, applied about the tilt pivot point.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + newTilt * partialTicks));
        poseStack.m_252880_(-configuredTransformations[0], -configuredTransformations[1], -configuredTransformations[2]);
        minecraftRenderModel(poseStack, buffer, state, cachedTiltModel, packedLight, packedOverlay);

    }

    /**
     * Read once when the renderer is built, so later changes to the config value do not reach this
     * renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(MacVipBlockEntity blockEntity, PoseStack poseStack, VertexConsumer buffer, MultiBufferSource multiBufferSource, Direction rotation, float partialTicks, boolean flipped, BlockState state, boolean hanging, int packedLight, int packedOverlay) {
        // Gated on the current intensity, not the interpolated one, so a fixture fading to zero
        // stops queuing its beam at the tick it reaches zero.
        if (blockEntity.getIntensity() > 0.0f) {
            // Beam drawing is deferred. The anonymous renderer captures this call's arguments and
            // replays the fixture transform later with its own pose stack and partial tick v.
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float v) {
                    // The pose stack is pushed here and popped at the end of render; every inner
                    // push below has a matching pop, so the stack is balanced when the deferred
                    // render returns.
                    poseStack.m_85836_();
                    // The block position minus the camera position gives a camera-relative origin,
                    // because the deferred pass does not start at the block.
                    Vec3 vec3 = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_);

                    // Rebuilds the exact head transform from renderModel so the beam leaves the
                    // tilted lens.
                    preparePoseStack(blockEntity, poseStack, rotation, v, flipped, state, hanging);
                    float intensity = blockEntity.getPrevIntensity() + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * v);
                    int rgb = blockEntity.getColour();
                    // Alpha scales interpolated intensity from 0–255 into 0–1 and multiplies by
                    // the configured opacity; for example, intensity 127.5 with opacity 0.4 gives
                    // 0.5 * 0.4 = 0.2.
                    float a = intensity / 255f * beamOpacity.floatValue();

                    VertexConsumer consumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                    // Main beam (when no gobo is active)
                    int goboIndex = blockEntity.getGobo();
                    // Gobo 0 draws a single plain beam, as a 2D or a 4D beam depending on the
                    // extra-lights config; both use the same origin, radius and distance.
                    if (goboIndex == 0) {
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                            renderLightBeam2D(consumer, poseStack, blockEntity, camera, a, 0.07f, (float) blockEntity.getDistance(), rgb, 0.006f);
                            poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                            renderLightBeam4D(consumer, poseStack, blockEntity, v, a, 0.07f, (float) blockEntity.getDistance(), rgb, 0.006f);
                            poseStack.m_85849_();
                        }
                    }

                    // Gobo beams, count and spread driven by gobo value and zoom
                    if (goboIndex > 0) {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5f, 0.770f, 0.076f);

                        // Beam count grows with the gobo value: gobo 1 gives 2 + (int)(0 * 14) =
                        // 2, gobo 128 gives 2 + (int)(6.97) = 8, and gobo 255 gives 2 +
                        // (int)(13.94) = 15.
                        int beamCount = 2 + (int) ((goboIndex - 1) / 255.0f * 14);
                        // These are one degree and 45 degrees in radians, the bounds of the gobo
                        // spread.
                        float minLensRadius = 0.017453292f;
                        float maxLensRadius = 0.7853982f;
                        float calculatedZoom = blockEntity.getPrevZoom() + ((blockEntity.getZoom() - blockEntity.getPrevZoom()) * v);
                        float zoomRatio = calculatedZoom / 255.0f;
                        // Spread is interpolated between those bounds by zoom: zoom 0 gives about
                        // 0.0175, zoom 255 gives about 0.785, and zoom 127.5 gives about 0.401
                        // radians.
                        float spreadAngle = minLensRadius + (maxLensRadius - minLensRadius) * zoomRatio;
                        // The spin rotation applies only to the gobo beams, because it sits inside
                        // this push/pop pair.
                        if (blockEntity.getGoboSpin() > 0) {
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                        }

                        renderGoboBeams(consumer, poseStack, blockEntity, camera, a, 0.07f, (float) blockEntity.getDistance(), rgb, 0.01f, beamCount, spreadAngle);

                        poseStack.m_85849_();
                    }

                    // Lens glow to center beam
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, 0.77f, 0.076f);
                    renderLensGlow(consumer, poseStack, rgb, 0.13f);
                    poseStack.m_85849_();

                    // Called outside any inner push/pop, so it draws in the head frame left by
                    // preparePoseStack.
                    renderLens(bufferSource, poseStack, a, rgb, 0.2f, 0.5f, 0.78125f, 0.14f);

                    poseStack.m_85849_();
                }

                @Override
                public Vec3 getPos(float v) {
                    // A position derived from the block position, returned to the lazy render
                    // system independent of partial tick.
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    @Override
    public void preparePoseStack(MacVipBlockEntity blockEntity, PoseStack poseStack, Direction rotation, float partialTicks, boolean flipped, BlockState state, boolean hanging) {
        poseStack.m_252880_(0.5f, 0, 0.5f);
        if (hanging) {
            Direction direction = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (direction.m_122434_() != Direction.Axis.Y) {
                if (direction.m_122434_() == Direction.Axis.Z) {
                    if (direction == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        if (hanging) {
            Optional<BlockState> potentialBlockState = blockEntity.getSupportingStructure();
            if (potentialBlockState.isPresent()) {
                float[] rotationValues = blockEntity.getFixture().getTransforms(state, potentialBlockState.get());
                poseStack.m_252880_(rotationValues[0], rotationValues[1], rotationValues[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (flipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The pan and tilt pivots and interpolation match renderModel exactly; any change there
        // needs the same change here.
        float[] configuredTransformations = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(configuredTransformations[0], configuredTransformations[1], configuredTransformations[2]);
        int prevPan = blockEntity.getPrevPan();
        int newPan = blockEntity.getPan() - prevPan;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + newPan * partialTicks));
        poseStack.m_252880_(-configuredTransformations[0], -configuredTransformations[1], -configuredTransformations[2]);
        configuredTransformations = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(configuredTransformations[0], configuredTransformations[1], configuredTransformations[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int newTilt = blockEntity.getTilt() - prevTilt;
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + newTilt * partialTicks));
        poseStack.m_252880_(-configuredTransformations[0], -configuredTransformations[1], -configuredTransformations[2]);
    }
}
