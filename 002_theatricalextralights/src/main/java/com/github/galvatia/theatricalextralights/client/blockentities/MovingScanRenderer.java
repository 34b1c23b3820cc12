/*
 * Draws a moving scan fixture as three baked models and queues its beam for later drawing.
 * renderModel builds the pose in a fixed order: centering, hang direction, facing, mount offset,
 * entity flip, then interpolated pan and tilt, each around a pivot taken from the fixture. The
 * static model is drawn first, then the pan model, then the tilt model, so the tilt part carries
 * both rotations. preparePoseStack repeats the same chain without drawing, and the deferred beam
 * renderer calls it so that the beams, gobo beams and lens follow the head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingScanBlockEntity;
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

public class MovingScanRenderer extends ExtraLightsFixtureRenderer<MovingScanBlockEntity> {

    /**
     * Each of these is filled on first use in renderModel and then kept for the life of this
     * renderer instance.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public MovingScanRenderer(BlockEntityRendererProvider.Context dispatcher) {
        super(dispatcher);
    }

    @Override
    public void renderModel(MovingScanBlockEntity movingHeadBlockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction texture, float partialTicks, boolean entity, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is fetched only while its field is still null, from the fixture of the block
        // entity being drawn at that moment. Later calls reuse it, whatever block entity they
        // pass.
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(movingHeadBlockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(movingHeadBlockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(movingHeadBlockEntity.getFixture().getTiltModel());

        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        // For hanging fixtures with a horizontal hang direction, the rotations pivot half a block
        // up. The +0.5 step before them and the -0.5 step after them keep that point in place. A
        // vertical hang direction skips the rotations, so the two steps cancel out.
        if (isHanging) {
            Direction direction = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if(direction.m_122434_() != Direction.Axis.Y) {
                if(direction.m_122434_() == Direction.Axis.Z) {
                    if(direction == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                }else {
                    if(direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        // Rotates by the angle the texture direction reports, around the block centre that was set
        // up by the +0.5 x/z step. The -0.5 step that follows undoes that centring.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(texture.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        // Hanging fixtures take a per-mount offset from the fixture when a supporting structure is
        // present, or a fixed 0.19 rise when none is found. Both cases then drop by 0.08, so with
        // no structure the net rise is 0.11.
        if (isHanging) {
            Optional<BlockState> structure = movingHeadBlockEntity.getSupportingStructure();
            if (structure.isPresent()) {
                float[] mountTransformPositions = movingHeadBlockEntity.getFixture().getTransforms(blockState, structure.get());
                poseStack.m_252880_(mountTransformPositions[0], mountTransformPositions[1], mountTransformPositions[2]);
            }else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // With the entity flag set, the whole model turns 180 around the block's middle point
        // (0.5, 0.5, 0.5).
        if (entity) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static model is drawn before any pan or tilt is applied, so it does not move with
        // the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        float[] positions = movingHeadBlockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(positions[0], positions[1], positions[2]);
        int prevPan = movingHeadBlockEntity.getPrevPan();
        int pan = movingHeadBlockEntity.getPan();
        // Pan is interpolated between the previous and current tick values. With prevPan 10, pan
        // 20 and partialTicks 0.25, the angle is 12.5. The pivot translation before it and its
        // inverse after it make the turn happen about the fixture's pan point.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-positions[0], -positions[1], -positions[2]);
        // The pan transform is not undone before the tilt steps. The tilt rotation therefore
        // stacks on top of the pan, and the tilt model moves with both.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltPositions = movingHeadBlockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPositions[0], tiltPositions[1], tiltPositions[2]);
        int prevTilt = movingHeadBlockEntity.getPrevTilt();
        int tilt = movingHeadBlockEntity.getTilt();
        // A fixed half turn comes before the interpolated tilt. Its sign is opposite for the
        // entity flag, which matches the 180 flip applied earlier.
        if(entity){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        }else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPositions[0], -tiltPositions[1], -tiltPositions[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    
    /**
     * Read once from the client config when the renderer is created. Every beam drawn by this
     * instance scales by this one value.
     */
    protected final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    
    /**
     * Queues a deferred render of the beam and lens, but only while intensity is above zero. At
     * zero, nothing is added for this frame.
     */
    @Override
    public void beforeRenderBeam(MovingScanBlockEntity movingScanBlockEntity, PoseStack poseStack, VertexConsumer vertexcon, MultiBufferSource bufferIn, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(movingScanBlockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTicks) {
                    // Every push in this body has a matching pop. The outer pair here keeps the
                    // camera-relative transform from leaking into the pose passed in by
                    // LazyRenderers.
                    poseStack.m_85836_();

                    // Move to the block position relative to the camera
                    Vec3 translate = Vec3.m_82528_(movingScanBlockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(translate.f_82479_, translate.f_82480_, translate.f_82481_);

                    // Rebuilds the same transform chain as renderModel, so the offsets below are
                    // positions within the tilted head.
                    preparePoseStack(movingScanBlockEntity, poseStack,
                            facing, partialTicks, isFlipped, blockState, isHanging);

                    float intensity = movingScanBlockEntity.getPrevIntensity() + (movingScanBlockEntity.getIntensity() - movingScanBlockEntity.getPrevIntensity()) * partialTicks;
                    int color = movingScanBlockEntity.getColour();
                    // Intensity is interpolated, then mapped to 0..1 and scaled by the opacity.
                    // For example, intensity 255 with opacity 0.5 gives alpha 0.5, and intensity
                    // 127.5 gives 0.25.
                    float alpha = (intensity / 255f) * beamOpacity.floatValue();
                    VertexConsumer vertexConsumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    int goboValue = movingScanBlockEntity.getGobo();

                    // Gobo 0 draws one plain beam, in either the 2D or the 4D style as the config
                    // chooses. A positive gobo draws several beams instead. A negative value
                    // reaches neither branch, and only the lens glow and lens are drawn.
                    if(goboValue == 0){
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5F, 1.25F, 0.418F);
                            renderLightBeam2D(vertexConsumer, poseStack, movingScanBlockEntity, camera, alpha, 0.07f, (float) movingScanBlockEntity.getDistance(), color, 0.0095f);
                            poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5F, 1.25F, 0.418F);
                            renderLightBeam4D(vertexConsumer, poseStack, movingScanBlockEntity, partialTicks, alpha, 0.07f, (float) movingScanBlockEntity.getDistance(), color, 0.0095f);
                            poseStack.m_85849_();
                        }
                    }
                    if(goboValue > 0){
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5F, 1.25F, 0.418F);
                        // Beam count grows with the gobo value. Gobo 1 gives 2 beams, gobo 128
                        // gives 2 + (int)6.97 = 8, and gobo 255 gives 2 + (int)13.94 = 15.
                        int beamCount = 2 + (int)((goboValue - 1) / 255f * 14);
                        float minSpreadAngle = 1f * (float)Math.PI / 180f;
                        float maxSpreadAngle = 45f * (float)Math.PI / 180f;
                        // Zoom is interpolated, then mapped linearly from 1 to 45 degrees,
                        // converted to radians. For example, zoom 51 gives t = 0.2 and a spread of
                        // 1 + 44 × 0.2 = 9.8 degrees.
                        float zoomInterpolated = movingScanBlockEntity.getPrevZoom() + (movingScanBlockEntity.getZoom() - movingScanBlockEntity.getPrevZoom()) * partialTicks;
                        float zoomT = zoomInterpolated / 255f;
                        float spreadAngle = minSpreadAngle + (maxSpreadAngle - minSpreadAngle) * zoomT;
                        // The gobo rotation angle is applied only while spin is above zero.
                        // Otherwise the beam pattern keeps its unrotated layout.
                        if(movingScanBlockEntity.getGoboSpin() > 0){
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(movingScanBlockEntity.getGoboRotation()));
                        }
                        // The gobo beams use a wider size (0.12, 0.015) than the single beam
                        // (0.07, 0.0095).
                        renderGoboBeams(vertexConsumer, poseStack, movingScanBlockEntity, camera, alpha, 0.12f, (float) movingScanBlockEntity.getDistance(), color, 0.015f, beamCount, spreadAngle);
                        poseStack.m_85849_();
                    }

                    // The lens glow sits at z 0.41875, a hair behind the 0.418 used for the beams.
                    // It has its own push/pop so the offset does not carry into renderLens, which
                    // receives the offset as arguments instead.
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5F, 1.25F, 0.41875F);
                    renderLensGlow(vertexConsumer, poseStack, color, 0.18f);
                    poseStack.m_85849_();
                    renderLens(bufferSource, poseStack, alpha, color, 0.35f, 0.5F, 1.25F, 0.418F);


                    // This pop closes the push at the start of render, leaving the shared pose
                    // stack as it was received.
                    poseStack.m_85849_();
                }

                // The position reported for this deferred render comes from the block entity's
                // block position. It does not depend on partialTicks.
                @Override
                public Vec3 getPos(float partialTicks) {
                    return movingScanBlockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Applies the same transforms as renderModel, step by step and in the same order, but draws
     * nothing. If the hang, mount, flip, pan or tilt steps change in renderModel, they must change
     * here too, or the beam will drift away from the drawn head.
     */
    @Override
    public void preparePoseStack(MovingScanBlockEntity movingHeadBlockEntity, PoseStack poseStack, Direction texture, float partialTicks, boolean entity, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        if (isHanging) {
            Direction direction = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);

            if(direction.m_122434_() != Direction.Axis.Y) {
                if(direction.m_122434_() == Direction.Axis.Z) {
                    if(direction == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                }else {
                    if(direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }

        poseStack.m_252781_(Axis.f_252436_.m_252977_(texture.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);

        if (isHanging) {
            Optional<BlockState> structure = movingHeadBlockEntity.getSupportingStructure();
            if (structure.isPresent()) {
                float[] mountTransformPositions = movingHeadBlockEntity.getFixture().getTransforms(blockState, structure.get());
                poseStack.m_252880_(mountTransformPositions[0], mountTransformPositions[1], mountTransformPositions[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }

        if (entity) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Apply pan rotation
        float[] positions = movingHeadBlockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(positions[0], positions[1], positions[2]);
        int prevPan = movingHeadBlockEntity.getPrevPan();
        int pan = movingHeadBlockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-positions[0], -positions[1], -positions[2]);

        // Apply tilt rotation
        float[] tiltPositions = movingHeadBlockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPositions[0], tiltPositions[1], tiltPositions[2]);
        int prevTilt = movingHeadBlockEntity.getPrevTilt();
        int tilt = movingHeadBlockEntity.getTilt();
        // As in renderModel, the half turn's sign follows the entity flag, and it comes before the
        // interpolated tilt angle.
        if(entity){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPositions[0], -tiltPositions[1], -tiltPositions[2]);
    }
}
