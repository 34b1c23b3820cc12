/*
 * Draws a pan-and-tilt strobe fixture and queues its light beam and optional lens for deferred
 * drawing. renderModel builds one pose by stacking transforms: a pivot at the block centre, the
 * hang direction, the facing, the support offset, an optional flip, then pan, then tilt. It draws
 * the static, pan and tilt models at their stages of that stack. preparePoseStack repeats the same
 * transforms without drawing, so the beam quad in the deferred renderer lines up with the tilted
 * head. All transforms are cumulative, so their order decides where each part ends up.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.WhiteStrobeBlockEntity;
import com.github.galvatia.theatricalextralights.client.LensRenderTypes;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class WhiteStrobeRenderer extends ExtraLightsRenderer<WhiteStrobeBlockEntity> {

    /**
     * The three models are loaded lazily once per renderer instance and reused for every block
     * entity this renderer draws afterwards.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public WhiteStrobeRenderer(final BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(final WhiteStrobeBlockEntity blockEntity, final PoseStack poseStack, final VertexConsumer vertexConsumer, final Direction facing,
                            final float partialTicks, final boolean isFlipped, final BlockState blockState, final boolean isHanging, final int packedLight, final int packedOverlay) {
        // Each cache is filled from the fixture of the first block entity rendered; later calls
        // skip the lookup because the field is no longer null.
        if(cachedStaticModel == null) cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null) cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null) cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Moves to the horizontal block centre so the rotations below pivot around it rather than
        // a corner.
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if(isHanging){
            // The hang rotations pivot at mid-height: the code lifts by 0.5, rotates, then lowers
            // by 0.5 so the block is turned about its centre.
            var hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5f, 0.0f);
            if (hangDirection.m_122434_() == Direction.Axis.Y) {
                // Vertical hang directions need no extra rotation
            } else if (hangDirection.m_122434_() == Direction.Axis.Z) {
                if (hangDirection == Direction.SOUTH) {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
                } else {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
                }
                // The extra 180 degree turn on the Z axis case keeps the model's front consistent
                // after it is tipped onto a north or south wall.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
            } else if (hangDirection.m_122434_() == Direction.Axis.X) {
                if (hangDirection == Direction.EAST) {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90F));
                } else {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90F));
                }
            }
            poseStack.m_85837_(0, -0.5f, 0.0f);
        }
        // The facing angle is applied after the hang rotation, so it turns the fixture within its
        // already tipped frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
        // With a support, the fixture supplies the offset for this state and support. Without one,
        // a fixed 0.19 lift is used. Both cases then drop 0.08, so a missing support nets +0.11.
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        // Flipping turns the model 180 degrees about the block's full centre (0.5, 0.5, 0.5),
        // which turns it upside down in place.
        if (isFlipped) {
            poseStack.m_85837_(.5, .5, .5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-.5, -.5, -.5);
        }
        // The static base is drawn before any pan or tilt, so it only follows the placement
        // transforms.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Pan rotates about the fixture's pan pivot by translating there, rotating and translating
        // back. The rotation stays on the stack, so the tilt stage below inherits it.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Pan is interpolated between ticks. For example, prevPan 10, pan 20 and partialTicks 0.25
        // give 12.5 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        final int prevTilt = blockEntity.getPrevTilt(), tilt = blockEntity.getTilt();
        // Rotating by 180 or -180 about the same axis gives the same orientation, so both branches
        // set the same base turn for the tilt head.
        if (isFlipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        // The tilt angle is interpolated the same way as pan and added on top of the 180 degree
        // base, about the fixture's tilt pivot.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Defers beam and lens drawing to a lazy renderer, and only if intensity is positive when this
     * is called. Every argument used inside is captured at queue time.
     */
    @Override
    public void beforeRenderBeam(final WhiteStrobeBlockEntity blockEntity, final PoseStack poseStack, final VertexConsumer vertexConsumer, final MultiBufferSource multiBufferSource,
                                 final Direction facing, final float partialTicks, final boolean isFlipped, final BlockState blockstate, final boolean isHanging, final int packedLight, final int packedOverlay) {
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(final MultiBufferSource.BufferSource bufferSource, final PoseStack poseStack, final Camera camera, final float partialTick) {
                    // Pushes one pose for the whole deferred draw. It is popped at the end, so
                    // nothing leaks into other lazy renders.
                    poseStack.m_85836_();
                    // Vertices are placed relative to the camera, so the block position minus the
                    // camera position becomes the origin before the fixture transforms.
                    Vec3 renderOffset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(renderOffset.f_82479_, renderOffset.f_82480_, renderOffset.f_82481_);
                    // Reapplies the full placement, pan and tilt chain, so the beam quad sits in
                    // the tilted head's frame.
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                    VertexConsumer vc = bufferSource.m_6299_(TheatricalRenderTypes.BEAM);

                    // Intensity is interpolated with the partialTicks captured from the outer
                    // call, not with this method's partialTick parameter.
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;
                    // Unpacks a 0xRRGGBB colour. For example, 0xFFCC00 gives r 255, g 204 and b 0.
                    int color = blockEntity.getColour();
                    int r = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int b = color & 0xFF;
                    // Dividing by 255 and multiplying back leaves alpha roughly equal to the
                    // interpolated intensity, truncated. For example, 127.6 becomes 127.
                    int a = (int) (intensity / 255.0f * 255);

                    // Strobe Beam
                    poseStack.m_85836_();
                    // The beam face is a flat quad centred at this point in the head's frame.
                    poseStack.m_85837_(0.5, 0.65f, 0.37f);
                    Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
                    Matrix3f matrix3f = poseStack.m_85850_().m_252943_();
                    // The corners span ±0.4375 by ±0.21875, giving a 0.875 by 0.4375 rectangle in
                    // the quad's plane, wound in order around its edges.
                    addVertex(vc, matrix4f, matrix3f, r, g, b, a, -0.4375f, 0.21875f, 0.0f);
                    addVertex(vc, matrix4f, matrix3f, r, g, b, a, 0.4375f, 0.21875f, 0.0f);
                    addVertex(vc, matrix4f, matrix3f, r, g, b, a, 0.4375f, -0.21875f, 0.0f);
                    addVertex(vc, matrix4f, matrix3f, r, g, b, a, -0.4375f, -0.21875f, 0.0f);
                    poseStack.m_85849_();

                    // Strobe Lens Square (Clear Polygon)
                    if (TheatricalExtraLightsConfig.shouldRenderLens()) {
                        // The lens uses its own render type and a separate push and pop. It sits
                        // at depth 0.343, 0.027 from the beam quad.
                        VertexConsumer lensVc = bufferSource.m_6299_(LensRenderTypes.LENS);
                        poseStack.m_85836_();
                        poseStack.m_252880_(.5f, 0.65f, .343f);
                        
                        Matrix4f lensMat = poseStack.m_85850_().m_252922_();
                        float lensOpacity = 0.25f;
                        float lensBrightness = 0.95f;
                        
                        // The lens is dimmer and more transparent than the beam. For example, a of
                        // 200 gives lens alpha 50, and r of 255 becomes 242 after the 0.95 factor
                        // is truncated.
                        int lensA = (int) (a * lensOpacity);
                        int lensR = (int) (r * lensBrightness);
                        int lensG = (int) (g * lensBrightness);
                        int lensB = (int) (b * lensBrightness);
                        
                        // Half the edge length of the lens quad
                        float size = 2.8f; 
                        
                        // The corners at ±2.8 make a 5.6 unit square, with UV 0 to 1 mapped across
                        // it so the full texture covers the quad.
                        addLensVertex(lensVc, lensMat, lensR, lensG, lensB, lensA, -size, size, 0.0f, 0.0f, 0.0f);
                        addLensVertex(lensVc, lensMat, lensR, lensG, lensB, lensA,  size, size, 0.0f, 1.0f, 0.0f);
                        addLensVertex(lensVc, lensMat, lensR, lensG, lensB, lensA,  size, -size, 0.0f, 1.0f, 1.0f);
                        addLensVertex(lensVc, lensMat, lensR, lensG, lensB, lensA, -size, -size, 0.0f, 0.0f, 1.0f);
                        
                        poseStack.m_85849_();
                    }

                    // Closes the push from the start of render, keeping the deferred stack
                    // balanced.
                    poseStack.m_85849_();
                }

                // The position reported for this lazy render comes from the block entity's block
                // position.
                @Override
                public Vec3 getPos(final float partialTick) {
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    // Emits a full-bright textured vertex for the lens quad
    private static void addLensVertex(VertexConsumer vc, Matrix4f matrix4f, int red, int green, int blue, int alpha, float x, float y, float z, float u, float v) {
        // Unlike the beam vertices, this vertex carries texture coordinates and a fixed light
        // value, and the chain ends the vertex after those fields.
        vc.m_252986_(matrix4f, x, y, z)
          .m_6122_(red, green, blue, alpha)
          .m_7421_(u, v)
          .m_85969_(15728880)
          .m_5752_();
    }

    /**
     * Must stay in step with renderModel's transform order. Any change there has to be mirrored
     * here, or the beam will drift from the drawn head.
     */
    @Override
    public void preparePoseStack(final WhiteStrobeBlockEntity blockEntity, final PoseStack poseStack, final Direction facing, final float partialTicks, final boolean flipped, final BlockState blockState, final boolean hanging) {
        poseStack.m_252880_(0.5f, 0.0f, 0.5f);
        if (hanging) {
            var hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0f, 0.5f, 0.0f);
            // The X axis case is checked before Z here, but the branches are exclusive and
            // vertical hangs add no rotation, so the result matches renderModel.
            if (hangDirection.m_122434_() == Direction.Axis.X) {
                if (hangDirection == Direction.EAST) {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
                } else {
                    poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
                }
            } else if (hangDirection.m_122434_() == Direction.Axis.Z) {
                if (hangDirection == Direction.SOUTH) {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
                } else {
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                }
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
            }
            poseStack.m_85837_(0.0f, -0.5f, 0.0f);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0.0f, -0.5f);
        if (hanging) {
            var optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                final float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
            poseStack.m_85837_(0.0, -0.08, 0.0);
        }
        if (flipped) {
            poseStack.m_85837_(.5, .5, .5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-.5, -.5, -.5);
        }

        // Unlike renderModel, this leaves the pan and tilt transforms on the caller's stack
        // instead of drawing between them. The beam code relies on that final tilted pose.
        final float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        final int prevTilt = blockEntity.getPrevTilt(), tilt = blockEntity.getTilt();
        // The flip-dependent 180 degree base matches renderModel, so the beam tilts exactly like
        // the head.
        if (flipped) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
