/*
 * Renders a moving-head fixture block entity as three model parts and adds its light effects.
 * renderModel and preparePoseStack apply the same chain of transforms: centring, hang orientation,
 * facing, the supporting-structure offset, the flip, then interpolated pan and tilt about pivots
 * supplied by the fixture. renderModel draws the static, pan and tilt models at the matching
 * points in that chain. beforeRenderBeam uses preparePoseStack plus LENS_OFFSET to place a
 * volumetric beam with fixed parameters. It then queues a lazy renderer that rebuilds the pose
 * relative to the camera and draws a lens glow and a lens disc.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000MagentaBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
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

public class Par1000MagentaRenderer extends ExtraLightsFixtureRenderer<Par1000MagentaBlockEntity> {
        /**
         * Baked models are loaded on the first renderModel call and kept on this renderer
         * instance, so every block entity this instance draws reuses them.
         */
        private BakedModel cachedPanModel;
        private BakedModel cachedTiltModel;
        private BakedModel cachedStaticModel;
        /**
         * Block-local point where the beam, glow and lens start. It is applied after
         * preparePoseStack, so it follows the panned and tilted head.
         */
        private static final Vec3 LENS_OFFSET =
                new Vec3(0.5, 0.56F, 0.143F);
        public Par1000MagentaRenderer(BlockEntityRendererProvider.Context context) {
            super(context);
        }
    
        /**
         * Each model is drawn in the pose built up so far. The static model is drawn before pan,
         * the pan model after pan, and the tilt model after both pan and tilt.
         */
        @Override
        public void renderModel(final Par1000MagentaBlockEntity blockEntity, final PoseStack matrixStack, final VertexConsumer vertexConsumer, final Direction direction, final float partialTicks, final boolean isFlipped, final BlockState blockState, final boolean isHanging, final int combinedLight, final int overlay) {
            if(this.cachedStaticModel == null)
                this.cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
            if(this.cachedPanModel == null)
                this.cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
            if(this.cachedTiltModel == null)
                this.cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
    
            matrixStack.m_252880_(0.5f, 0.0f, 0.5f);
            if (isHanging) {
                final Direction hangDir = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
                matrixStack.m_85837_(0.0, 0.5, 0.0);
                if (hangDir.m_122434_() != Direction.Axis.Y) {
                    if (hangDir.m_122434_() == Direction.Axis.Z) {
                        if (hangDir == Direction.SOUTH) {
                            matrixStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                        } else {
                            matrixStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                        }
                        matrixStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
                    } else if (hangDir == Direction.EAST) {
                        matrixStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
                    } else {
                        matrixStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
                    }
                }
                matrixStack.m_85837_(0.0, -0.5, 0.0);
            }
            // Turns the fixture to its facing direction, using that direction's horizontal angle
            // in degrees.
            matrixStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
            matrixStack.m_252880_(-0.5f, 0.0f, -0.5f);
            if (isHanging) {
                final Optional<BlockState> optionalBlockState = blockEntity.getSupportingStructure();
                if(optionalBlockState.isPresent()) {
                    var transforms = blockEntity.getFixture().getTransforms(blockState, optionalBlockState.get());
                    matrixStack.m_252880_(transforms[0], transforms[1], transforms[2]);
                } else
                    matrixStack.m_85837_(0.0, 0.19, 0.0);
    
                    // Only the line above belongs to the else, so this shift applies to every
                    // hanging fixture, with or without a supporting structure. preparePoseStack
                    // does the same.
                    matrixStack.m_85837_(0.0, -0.08, 0.0);
            }
            if(isFlipped) {
                // The 180-degree flip pivots on the block's exact centre (0.5, 0.5, 0.5), so the
                // flipped model stays inside its block.
                matrixStack.m_85837_(0.5, 0.5, 0.5);
                matrixStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
                matrixStack.m_85837_(-0.5, -0.5, -0.5);
            }

            this.minecraftRenderModel(matrixStack, vertexConsumer, blockState, this.cachedStaticModel, combinedLight, overlay);
            float[] panRotPos = blockEntity.getFixture().getPanRotationPosition();
            // Translate to the pan pivot, rotate, and translate back, so the head pans about the
            // fixture's own pivot. The angle is interpolated between ticks: prevPan 10, pan 20 and
            // partialTicks 0.25 give 10 + 10 * 0.25 = 12.5 degrees.
            matrixStack.m_252880_(panRotPos[0], panRotPos[1], panRotPos[2]);
            int prevPan = blockEntity.getPrevPan();
            int pan = blockEntity.getPan();
            matrixStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (float)(pan - prevPan) * partialTicks));
            matrixStack.m_252880_(-panRotPos[0], -panRotPos[1], -panRotPos[2]);
            this.minecraftRenderModel(matrixStack, vertexConsumer, blockState, this.cachedPanModel, combinedLight, overlay);
            float[] tiltRotPos = blockEntity.getFixture().getTiltRotationPosition();
            matrixStack.m_252880_(tiltRotPos[0], tiltRotPos[1], tiltRotPos[2]);
            // A base half-turn on the tilt axis, with its sign reversed when the fixture is
            // flipped, is applied before the interpolated tilt angle.
            if(isFlipped)
                matrixStack.m_252781_(Axis.f_252529_.m_252977_(-180));
            else
                matrixStack.m_252781_(Axis.f_252529_.m_252977_(180));

            int prevTilt = blockEntity.getPrevTilt();
            int tilt = blockEntity.getTilt();
            matrixStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (float)(tilt - prevTilt) * partialTicks));
            matrixStack.m_252880_(-tiltRotPos[0], -tiltRotPos[1], -tiltRotPos[2]);
            this.minecraftRenderModel(matrixStack, vertexConsumer, blockState, this.cachedTiltModel, combinedLight, overlay);
    }

/**
 * Read from the client config once, when the renderer instance is created.
 */
private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

@Override
public void beforeRenderBeam(
        Par1000MagentaBlockEntity be,
        PoseStack poseStack,
        VertexConsumer vc, MultiBufferSource multiBufferSource,
        Direction dir,
        float partialTicks,
        boolean isFlipped, BlockState blockState, boolean isHanging, int light, int overlay
) {
    // A fixture at zero or negative intensity draws no beam and queues no lazy glow or lens.
    if (be.getIntensity() <= 0f) return;

    int rgb = be.getColour();
    // Scales intensity to 0–1 on a 0–255 range. For example, 255 gives 1.0 and 128 gives about
    // 0.502.
    float brightness = be.getIntensity() / 255f;

    // ----- StreamerStrahl-Parameter -----
    float streamerWidth = 7.0f;
    float streamerAlpha = 0.3f;

    // The gobo, frame, flicker, length fraction and power are fixed, so this beam does not vary
    // between frames apart from pose, colour and brightness.
    var gobo = GoboLibrary.MACVIP;
    int goboFrame = 0;
    float flicker = 0f;
    float streamerLenFrac = 1.0f;
    float power = 1.0f;

    // PoseStack vorbereiten
    PoseStack beamPose = new PoseStack();
    // A new stack starts from identity rather than the caller's stack, so the beam pose holds only
    // the fixture's own transforms plus the lens offset.
    preparePoseStack(be, beamPose, dir, partialTicks, isFlipped, blockState, isHanging);
    beamPose.m_85837_(
            LENS_OFFSET.f_82479_,
            LENS_OFFSET.f_82480_,
            LENS_OFFSET.f_82481_
    );

    // Ruft die bestehende submitVolumetricBeam-Methode auf
    submitVolumetricBeam(
            be, beamPose, partialTicks,
            streamerWidth, streamerWidth, // Breite X/Z
            gobo, goboFrame,
            flicker, power, streamerLenFrac,
            0, rgb,
            brightness,
            streamerAlpha
    );

    // Queued on each call while the light is on, and drawn later with the buffer source, pose
    // stack and camera passed to render.
    LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
        @Override
        public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
            poseStack.m_85836_();
            Vec3 camPos = camera.m_90583_();
            var blockPos = Vec3.m_82528_(be.m_58899_());
            // Block position minus camera position moves the pose from camera-relative space to
            // the block's corner before the fixture transforms are applied.
            Vec3 unCamPos = blockPos.m_82546_(camPos);
            poseStack.m_85837_(unCamPos.m_7096_(), unCamPos.m_7098_(), unCamPos.m_7094_());

            Par1000MagentaRenderer.this.preparePoseStack(be, poseStack, dir, partialTick, isFlipped, blockState, isHanging);
            // Unlike the beam, the glow uses intensity interpolated between ticks. prevIntensity
            // 100, intensity 200 and partialTick 0.5 give 150, so brightness is about 0.588.
            float intensity = be.getPrevIntensity() + partialTick * (be.getIntensity() - be.getPrevIntensity());
            int rgb = be.getColour();
            float brightness = (float) intensity / 255.0F;
            // Opacity is brightness times the configured beam opacity; brightness 0.5 with a
            // config value of 0.4 gives 0.2. Only the lens disc takes this value; the glow takes
            // colour and size.
            float opacity = brightness * beamOpacity.floatValue();
            // The glow and the lens disc both draw through the buffer source passed to render.
            VertexConsumer transParticle = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

            poseStack.m_85836_();
            float conePartPosX = (float) LENS_OFFSET.f_82479_;
            float conePartPosY = (float) LENS_OFFSET.f_82480_;
            float conePartPosZ = (float) LENS_OFFSET.f_82481_;
            // The lens offset is translated only inside the inner save, so it affects the glow
            // alone. The disc receives the same offset as arguments instead.
            poseStack.m_85837_(conePartPosX, conePartPosY, conePartPosZ);

            float glowSize = 0.18F;
            renderLensGlow(transParticle, poseStack, rgb, glowSize);

            poseStack.m_85849_();
                // Lens-Scheibe
                float radius = 0.88F;
                float offsetX = (float) LENS_OFFSET.f_82479_;
                float offsetY = (float) LENS_OFFSET.f_82480_;
                float offsetZ = (float) LENS_OFFSET.f_82481_;

                renderLens(bufferSource, poseStack, opacity, rgb, radius, offsetX, offsetY, offsetZ);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // Gives the lazy renderer a position derived only from the block position;
                // partialTick is not used.
                return be.m_58899_().m_252807_();
            }
        });

    }
    private static final float MIN_ANGLE_DEG = 7f;
    private static final float MAX_ANGLE_DEG = 7f;    // Öffnung
    /**
     * Applies the same transforms as renderModel, without drawing, and stops at the tilted head
     * pose. beforeRenderBeam and the lazy renderer both call it, so the beam and lens line up with
     * the drawn tilt model.
     */
    @Override
    public void preparePoseStack(final Par1000MagentaBlockEntity blockEntity, final PoseStack matrixStack, final Direction direction, final float partialTicks, final boolean isFlipped, final BlockState bs, final boolean hanging) {
        matrixStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (hanging) {
            final Direction hangDir = bs.m_61143_(HangableBlock.HANG_DIRECTION);
            matrixStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDir.m_122434_() != Direction.Axis.Y) {
                if (hangDir.m_122434_() == Direction.Axis.Z) {
                    if (hangDir == Direction.SOUTH) {
                        matrixStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                    } else {
                        matrixStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                    }
                    matrixStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
                } else if (hangDir == Direction.EAST) {
                    matrixStack.m_252781_(Axis.f_252393_.m_252977_(-90.0f));
                } else {
                    matrixStack.m_252781_(Axis.f_252393_.m_252977_(90.0f));
                }
            }
            matrixStack.m_85837_(0.0, -0.5, 0.0);
        }
        matrixStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        matrixStack.m_252880_(-0.5f, 0.0f, -0.5f);
        if (hanging) {
            final Optional<BlockState> optionalBlockState = blockEntity.getSupportingStructure();
            if (optionalBlockState.isPresent()) {
                final float[] transforms = blockEntity.getFixture().getTransforms(bs, optionalBlockState.get());
                matrixStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                matrixStack.m_85837_(0.0, 0.19, 0.0);
            }
            // Applied to every hanging fixture after the supporting-structure offset or the 0.19
            // fallback, matching renderModel.
            matrixStack.m_85837_(0.0, -0.08, 0.0);
        }
        if (isFlipped) {
            matrixStack.m_85837_(0.5, 0.5, 0.5);
            matrixStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
            matrixStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // Pan and tilt pivots come from the fixture as three-element arrays read as x, y and z.
        // Each rotation is wrapped in a translate-to-pivot and translate-back pair.
        final float[] panRotPos = blockEntity.getFixture().getPanRotationPosition();
        matrixStack.m_252880_(panRotPos[0], panRotPos[1], panRotPos[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        matrixStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (float)(pan - prevPan) * partialTicks));
        matrixStack.m_252880_(-panRotPos[0], -panRotPos[1], -panRotPos[2]);
        final float[] tiltRotPos = blockEntity.getFixture().getTiltRotationPosition();
        matrixStack.m_252880_(tiltRotPos[0], tiltRotPos[1], tiltRotPos[2]);
        if (isFlipped) {
            matrixStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        }
        else {
            matrixStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        // Tilt is interpolated the same way as pan: prevTilt 0, tilt 40 and partialTicks 0.5 give
        // 20 degrees.
        matrixStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (float)(tilt - prevTilt) * partialTicks));
        matrixStack.m_252880_(-tiltRotPos[0], -tiltRotPos[1], -tiltRotPos[2]);
    }

}
