/*
 * Draws a pan-and-tilt stage fixture as three baked models (a static base, a pan part and a tilt
 * head) and adds a light beam with a glowing lens when intensity is above zero. renderModel and
 * preparePoseStack apply the same sequence of pose transforms: hang orientation, facing, support
 * offset, flip, pan, then tilt. preparePoseStack does this without drawing anything, so the beam
 * and lens line up with the drawn tilt head. beforeRenderBeam sends the volumetric cone at once
 * and queues a lazy renderer that later draws the lens glow and disc in a camera-relative pose.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Par1000BlueBlockEntity;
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

public class Par1000BlueRenderer extends ExtraLightsFixtureRenderer<Par1000BlueBlockEntity> {

    /**
     * The three models are loaded on first use from the block entity's fixture and then kept for
     * the life of this renderer. Later changes to the fixture's model locations are not picked up.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    // Lens position in block space.
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.56F, 0.143F);

    public Par1000BlueRenderer(final BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(final Par1000BlueBlockEntity blockEntity, final PoseStack poseStack,
        final VertexConsumer vertexConsumer, final Direction facing, final float partialTicks, final boolean isFlipped,
        final BlockState blockState, final boolean isHanging, final int packedLight, final int packedOverlay) {

        // Each model is fetched only when its field is still null, so the platform lookup runs
        // once per model rather than every frame.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(
                    blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(
                    blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(
                    blockEntity.getFixture().getTiltModel());
        }

        // The pose is shifted to the block's horizontal centre before rotating, then shifted back
        // after the facing rotation, so the fixture turns about its own centre and not about a
        // corner.
        poseStack.m_252880_(0.5F, 0, 0.5F);

        // Hang direction only matters when hanging. Up or down (the Y axis) adds no rotation.
        // North and south get a ±90° turn plus a 180° turn about the facing axis. East and west
        // get a ±90° turn about a third axis. The ±0.5 shifts around this make the turn pivot at
        // half block height.
        if (isHanging) {
            final Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0,0.5,0);
            if(hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0,-0.5,0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        // With a supporting structure, the fixture supplies an offset for that block state and
        // support. Without one, a fixed 6.08/32 = 0.19 is used instead. The -2.56/32 = -0.08 shift
        // is always applied, so the unsupported net lift is 0.11.
        if(isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            optionalSupport.ifPresentOrElse((BlockState support) -> {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, support);
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            }, () -> {
                poseStack.m_85837_(0, 6.08 / 32d, 0);
            });
            poseStack.m_85837_(0, -2.56/32d, 0);
        }

        // A flipped fixture is turned 180° about the block's full centre (0.5, 0.5, 0.5), so it
        // stays inside its own block space.
        if(isFlipped){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Drawn before any pan or tilt is applied, so the base stays fixed while the head moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        final float[] pans = blockEntity.getFixture().getPanRotationPosition();

        // Pan is interpolated between the previous and current tick. For example, prevPan 10, pan
        // 30 and partialTicks 0.25 give 10 + 20 × 0.25 = 15°. The rotation is applied about the
        // fixture's pan pivot by shifting there and back.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // Drawn after the pan rotation but before tilt. The tilt model drawn later inherits this
        // pan rotation as well.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        final float[] tilts = blockEntity.getFixture().getTiltRotationPosition();

        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        // A base half turn is applied before the live tilt, with the sign reversed when flipped.
        // The interpolated tilt then adds on top, about the tilt pivot.
        if(isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }

        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Read from the client config once, when the renderer is created. It is unboxed in the lazy
     * pass, so changes made afterwards are not seen by this renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // Beam cone angles.
    private static final float MIN_ANGLE_DEG = 7F;
    /**
     * Both cone angles are equal, so the volumetric beam has a fixed 7° spread.
     */
    private static final float MAX_ANGLE_DEG = 7F;

    @SuppressWarnings("null")
    @Override
    public void beforeRenderBeam(final Par1000BlueBlockEntity blockEntity, final PoseStack poseStack,
        final VertexConsumer vertexConsumer, final MultiBufferSource multiBufferSource, final Direction facing,
        final float partialTicks, final boolean isFlipped, final BlockState blockstate, final boolean isHanging,
        final int packedLight, final int packedOverlay) {

        // Zero or negative intensity returns before anything is sent or queued, so neither the
        // cone nor the lens glow is drawn.
        if (blockEntity.getIntensity() <= 0) {
            return;
        }

        final int color = blockEntity.getColour();

        // Maps the 0–255 intensity to 0–1. For example, 255 gives 1.0 and 128 gives about 0.50.
        // Unlike the lens alpha, this value is not scaled by beamOpacity.
        final float alpha = blockEntity.getIntensity() / 255F;

        final float lensRadius  = 0.25f;

        // A fresh pose stack, rather than the one passed in, so the beam pose holds only the
        // block-local fixture transforms followed by the lens offset.
        final PoseStack beamPlacementPose = new PoseStack();

        preparePoseStack(blockEntity, beamPlacementPose, facing, partialTicks, isFlipped, blockstate, isHanging);

        beamPlacementPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);

        submitVolumetricBeam(blockEntity, beamPlacementPose, partialTicks,
            MIN_ANGLE_DEG, MAX_ANGLE_DEG,
            GoboLibrary.MACVIP, 0, 0F, 1F, 1F, 0,
            color, alpha, 0.3F);


        // The lambda captures the block entity and this frame's facing, flip and hang state. Pan,
        // tilt and intensity are read again when it runs, using the partialTicks it is given then.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTicks) {
                // The lazy pass gets its own pose stack and camera. It therefore places the pose
                // at the block's position relative to the camera (currentPos) before repeating the
                // fixture transforms.
                poseStack.m_85836_();
                Vec3 cameraPos = camera.m_90583_();
                Vec3 blockPos = Vec3.m_82528_(blockEntity.m_58899_());
                Vec3 currentPos = blockPos.m_82546_(cameraPos);
                poseStack.m_85837_(currentPos.f_82479_, currentPos.f_82480_, currentPos.f_82481_);
                preparePoseStack(blockEntity, poseStack, facing, partialTicks, isFlipped, blockstate, isHanging);

                // Intensity is interpolated like pan and tilt, then scaled by the configured
                // opacity. For example, prev 100, current 200 and partialTicks 0.5 give 150/255 ×
                // beamOpacity.
                float beamIntensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;

                final int color = blockEntity.getColour();
                final float alpha = beamIntensity/255F * beamOpacity.floatValue();

                // Only the glow uses this buffer. The lens disc is given the whole buffer source
                // instead.
                final VertexConsumer builder2 = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                // Lens glow and lens disc render at LENS_OFFSET; the volumetric cone is submitted
                // in beforeRenderBeam via submitVolumetricBeam.
                poseStack.m_85836_();
                // The lens offset is applied in a nested pose level for the glow only. renderLens
                // is given the same offset as arguments, so the offset must not also be applied to
                // the pose there.
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(builder2, poseStack, color, 0.18f);
                poseStack.m_85849_();
                renderLens(bufferSource, poseStack, alpha,
                    color, 0.88f, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTicks) {
                // The position reported for this lazy render is derived from the block entity's
                // block position, not from the lens offset.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Must apply exactly the same transforms in the same order as renderModel, including the
     * support offset, flip and base half-turn tilt. Otherwise the beam and lens drift away from
     * the drawn head.
     */
    @Override
    public void preparePoseStack(final Par1000BlueBlockEntity blockEntity, final PoseStack poseStack, final Direction facing,
        final float partialTicks, final boolean isFlipped, final BlockState blockState, final boolean isHanging) {

        poseStack.m_252880_(0.5F, 0, 0.5F);
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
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
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            optionalSupport.ifPresentOrElse((BlockState support) -> {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, support);
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            }, () -> {
                poseStack.m_85837_(0, 6.08 / 32d, 0);
            });
            poseStack.m_85837_(0, -2.56 / 32d, 0);
        }

        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }


        // Pan and tilt are interpolated here the same way as in renderModel, so the beam follows
        // the head smoothly between ticks.
        final float[] pans = blockEntity.getFixture().getPanRotationPosition();

        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        final float[] tilts = blockEntity.getFixture().getTiltRotationPosition();

        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);

        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }

        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

    }
}
