/*
 * Draws a moving-head fixture in three parts and queues its beam and lens for a later,
 * camera-relative drawing pass. renderModel orients the pose stack for the hanging direction,
 * facing, support offset and flip. It then draws the static part, applies the interpolated pan
 * about the pan pivot and draws the pan part. Last, it adds tilt about the tilt pivot and draws
 * the tilt part, so each rotation builds on the one before. beforeRenderBeam queues a deferred
 * render only while intensity is positive. That render repeats the same chain through
 * preparePoseStack, then draws a plain beam or a fan of gobo beams, plus lens glow and lens.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.SharplusBlockEntity;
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

public class SharplusRenderer extends ExtraLightsFixtureRenderer<SharplusBlockEntity>{
    /**
     * Filled on the first renderModel call from that call's fixture, then reused for every block
     * entity this renderer instance draws.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public SharplusRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(SharplusBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Moves to the block's horizontal centre so the rotations below pivot around it; the move
        // is undone after the facing rotation.
        poseStack.m_252880_(0.5f, 0f, 0.5f);
        if (isHanging){
            Direction hangingDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Hanging rotations pivot around the block's mid-height, and the lift is taken back
            // after them; a hang direction on the vertical axis gets no extra rotation.
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangingDirection.m_122434_() != Direction.Axis.Y) {
                if (hangingDirection.m_122434_() == Direction.Axis.Z){
                    // SOUTH and NORTH share the first quarter turn and differ only in the sign of
                    // the second; EAST and WEST each use one quarter turn of opposite sign.
                    if (hangingDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else{
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                }else{
                    if (hangingDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        // The facing's angle in degrees turns the whole body around the same axis that pan uses
        // later.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);

        if (isHanging) {
            Optional<BlockState> optionalBlockState = blockEntity.getSupportingStructure();
            if (optionalBlockState.isPresent()) {
                // The fixture supplies a three-entry offset that depends on both this block state
                // and the supporting block's state.
                float[] offset = blockEntity.getFixture().getTransforms(blockState, optionalBlockState.get());
                poseStack.m_252880_(offset[0], offset[1], offset[2]);
            } else {
                // With no supporting structure a fixed 0.19 lift is used, so together with the
                // -0.08 below the net lift is 0.11.
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        if (isFlipped) {
            // Turns the fixture a half turn around the block's centre point rather than its
            // corner.
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Drawn before pan is applied so the static part never moves with the head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        // Translate to the pan pivot, rotate, translate back, so pan turns around the fixture's
        // own pivot point.
        poseStack.m_252880_(panPosition[0], panPosition[1], panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Interpolates between ticks, e.g. prevPan 10, pan 20, partialTicks 0.25 gives 10 + 10 ×
        // 0.25 = 12.5 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (((float) (pan - prevPan)) * partialTicks)));
        poseStack.m_252880_(-panPosition[0], -panPosition[1], -panPosition[2]);
        // The pan rotation stays on the stack, so the tilt part below also follows pan.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // The half-turn base for tilt changes sign when the fixture is flipped.
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        // Interpolated like pan; e.g. prevTilt 0, tilt 40, partialTicks 0.5 adds 20 degrees on top
        // of the base half turn.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((float) (tilt - prevTilt) * partialTicks)));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Captured once when the renderer is created, so every beam it draws uses this value.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    @Override
    public void beforeRenderBeam(SharplusBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay){
        // Nothing is queued while intensity is zero or below, so an unlit fixture draws no beam,
        // glow or lens.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                    // Paired with the final call at the end of this method, so the lazy render
                    // leaves the shared stack as it found it.
                    poseStack.m_85836_();
                    // Block position minus camera position puts the beam in camera-relative
                    // coordinates.
                    Vec3 vec3 = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_);
                    // Replays the model's transforms so the beam starts at the tilted head instead
                    // of the block corner.
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                    float fade = blockEntity.getPrevIntensity() + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick);
                    int colour = blockEntity.getColour();
                    // E.g. fade 255 with beamOpacity 0.5 gives 255 / 255 × 0.5 = 0.5 alpha; fade 0
                    // gives a fully transparent beam.
                    float alpha = fade / 255f * beamOpacity.floatValue();
                    VertexConsumer beamBuffer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    int gobo = blockEntity.getGobo();
                    // Gobo 0 draws one beam, using the 2D or the 4D beam depending on the
                    // extra-lights config.
                    if (gobo == 0) {
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()){
                            poseStack.m_85836_();
                            // Each beam and the glow are moved to this same lens point inside
                            // their own paired stack calls, so the offset never builds up.
                            poseStack.m_252880_(0.5f, 0.804f, 0.148f);
                            renderLightBeam2D(beamBuffer, poseStack, blockEntity, camera, alpha, 0.07f, (float) blockEntity.getDistance(), colour, 0.007f);
                            poseStack.m_85849_();
                        }else{
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 0.804f, 0.148f);
                            renderLightBeam4D(beamBuffer, poseStack, blockEntity, partialTick, alpha, 0.07f, (float) blockEntity.getDistance(), colour, 0.007f);
                            poseStack.m_85849_();
                        }
                    }
                    if (gobo > 0) {
                        poseStack.m_85836_();
                        // With the formula below, gobo 1 gives 2 beams, 128 gives 2 + 6 = 8, and
                        // 255 gives 2 + 13 = 15, because the cast truncates 13.94 to 13.
                        poseStack.m_252880_(0.5f, 0.804f, 0.148f);
                        // gobo values 1..255 map to 2..16 beams
                        int pointCount = 2 + (int)((gobo - 1) / 255.0F * 14.0F);
                        // Angles are in radians, 1 and 45 degrees, and the zoom fraction blends
                        // between them.
                        float minAngle = 1.0F * 0.017453292F;
                        float maxAngle = 45.0F * 0.017453292F;
                        float zoom = blockEntity.getPrevZoom() + ((blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTick);
                        float t = zoom / 255.0F;
                        // E.g. zoom 127.5 gives t = 0.5, so the radius is about 0.0175 + 0.767 ×
                        // 0.5 ≈ 0.401 radians.
                        float radius = minAngle + (maxAngle - minAngle) * t;
                        // The gobo fan is turned only while spin is positive; otherwise it keeps
                        // its unrotated layout.
                        if (blockEntity.getGoboSpin() > 0){
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                        }
                        renderGoboBeams(beamBuffer, poseStack, blockEntity, camera, alpha, 0.07f, (float) blockEntity.getDistance(), colour, 0.01f, pointCount, radius);
                        poseStack.m_85849_();
                    }
                    poseStack.m_85836_();
                    poseStack.m_252880_(0.5f, 0.804f, 0.148f);
                    // The glow is drawn for every gobo value, including 0.
                    renderLensGlow(beamBuffer, poseStack, colour, 0.1f);
                    poseStack.m_85849_();
                    // The lens receives its own position values (0.5, 25/32 = 0.78125, 0.14) and
                    // draws under the head's transform, not the lens-point translation.
                    renderLens(bufferSource, poseStack, alpha, colour, 0.1f, 0.5f,25f/32f,0.14f);
                    poseStack.m_85849_();
                }
                @Override
                public Vec3 getPos(float partialTick) {
                    // The position the deferred render is tied to, derived from the block's
                    // position.
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }
    /**
     * Applies the same transform chain as renderModel but draws nothing, leaving the stack in the
     * tilt part's frame; a change to one must be matched in the other, or beams will drift from
     * the head.
     */
    @Override
    public void preparePoseStack(SharplusBlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging){
        poseStack.m_252880_(0.5f, 0f, 0.5f);
        if (isHanging){
            Direction hangingDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangingDirection.m_122434_() != Direction.Axis.Y) {
                if (hangingDirection.m_122434_() == Direction.Axis.Z){
                    if (hangingDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else{
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                }else{
                    if (hangingDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0.0, -0.5, 0.0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0f, -0.5f);

        if (isHanging) {
            Optional<BlockState> optionalBlockState = blockEntity.getSupportingStructure();
            if (optionalBlockState.isPresent()) {
                float[] offset = blockEntity.getFixture().getTransforms(blockState, optionalBlockState.get());
                poseStack.m_252880_(offset[0], offset[1], offset[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        if (isFlipped) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Pan is applied about its pivot as in renderModel, and it stays on the stack for the tilt
        // step.
        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPosition[0], panPosition[1], panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (((float) (pan - prevPan)) * partialTicks)));
        poseStack.m_252880_(-panPosition[0], -panPosition[1], -panPosition[2]);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        if (isFlipped)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + ((float) (tilt - prevTilt) * partialTicks)));
        // After this step the stack matches the tilt model's frame, which is where the beam and
        // lens offsets are measured from.
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);
    }
}
