/*
 * Draws a pan/tilt light fixture's body and, when it is lit, queues its beam, glow and lens for
 * deferred drawing. renderModel resolves three baked models and draws them in sequence: the static
 * body, then the pan model, then the tilt model. Each model draws after the pan and tilt
 * transforms before it have been stacked onto the pose. preparePoseStack repeats the same
 * transform sequence without drawing, so the queued beam ends up aligned with the tilted head. The
 * two transform sequences must be kept identical.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.ParScrollerBlockEntity;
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

/**
 * Renderer for ParScrollerBlockEntity that holds per-renderer model caches shared by every block
 * entity it draws.
 */
public class ParScrollerRenderer extends ExtraLightsFixtureRenderer<ParScrollerBlockEntity> {
    /**
     * Filled on the first renderModel call and never reset, so every block entity drawn by this
     * renderer uses the models of the first fixture seen.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public ParScrollerRenderer(BlockEntityRendererProvider.Context context){
        super(context);
    }

    /**
     * Stacks the placement, hang, mirror, pan and tilt transforms and draws the three models in
     * that order. Each later model inherits every transform before it.
     */
    @Override
    public void renderModel(ParScrollerBlockEntity te, PoseStack poseStack, VertexConsumer vertexConsumer, Direction direction, float partialTicks, boolean mirror, BlockState blockState, boolean isHanging, int light, int combinedOverlayIn) {
        // Each cache is only looked up while null, so the model lookups happen once per renderer
        // rather than once per frame.
        if(cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(te.getFixture().getStaticModel());
        }
        if(cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(te.getFixture().getPanModel());
        }
        if(cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(te.getFixture().getTiltModel());
        }
        // This call and its negated partner at 67 bracket the hang and facing rotations.
        poseStack.m_252880_(0.5F, 0F, 0.5F);
        // Hanging fixtures get extra rotations about a point 0.5 up, undone again at 64. A hang
        // direction on the Y axis adds no rotation.
        if(isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            // Z-axis hangs rotate ±90 about one axis, with the sign depending on SOUTH, and then
            // turn 180 about another. X-axis hangs rotate ±90 about a third axis, with the sign
            // depending on EAST.
            if(hangDirection.m_122434_() != Direction.Axis.Y) {
                if(hangDirection.m_122434_() == Direction.Axis.Z) {
                    if(hangDirection == Direction.SOUTH)
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if(hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0F, -0.5F);
        // Applies the vertical offset for the hung position. It uses the supporting block's
        // transforms when one is present and a fixed 0.19 otherwise.
        if(isHanging) {
            Optional<BlockState> optionalSupport = te.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                // The fixture's transforms array is read as three components, indices 0 to 2.
                float[] transforms = te.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            // Applied to every hanging fixture, after either branch above.
            poseStack.m_85837_(0, -0.08, 0);
        }
        // The mirror flip turns the model 180 around the point (0.5, 0.5, 0.5), so its position
        // stays put.
        if(mirror){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }
        // The static model is drawn before any pan or tilt transform, so it never moves with the
        // head.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, light, combinedOverlayIn);

        // The pan rotation is sandwiched between a positive and a negative application of the
        // pivot. Its angle is interpolated as prev + (cur - prev) * partialTicks. For example,
        // prev 10, cur 20 and partialTicks 0.25 give 12.5 degrees.
        float[] pans = te.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int oldPan = te.getPrevPan();
        int pan = te.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(oldPan + ((pan - oldPan) * partialTicks)));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, light, combinedOverlayIn);
        // The tilt is stacked on top of the pan, so the tilt model turns with both.
        float[] tilts = te.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        // The base flip is negated when mirrored, keeping it consistent with the mirror rotation
        // applied earlier.
        if(mirror)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int oldTilt = te.getPrevTilt();
        int tilt = te.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(oldTilt + ((tilt - oldTilt) * partialTicks)));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
        // The tilt model is drawn with the pan and tilt poses both still applied.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, light, combinedOverlayIn);
    }

    /**
     * Read once when the renderer is created, so later replacement of the config field is not seen
     * by this renderer.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Only fixtures whose current intensity is above zero queue a lazy render. The queued closure
     * captures this frame's arguments.
     */
    @Override
    public void beforeRenderBeam(ParScrollerBlockEntity fixtureBlockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction direction, float partialTicks, boolean mirror, BlockState blockState, boolean isHanging, int light, int combinedOverlayIn) {
        if (fixtureBlockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTicks) {
                    // This push is balanced by the pop at 138, so the lazy renderer leaves the
                    // shared pose stack as it found it.
                    poseStack.m_85836_();
                    // The lazy render receives its own pose stack, so it first applies the
                    // fixture's position minus the camera's vector before rebuilding the fixture's
                    // pose.
                    Vec3 offsetPos = Vec3.m_82528_(fixtureBlockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(offsetPos.f_82479_, offsetPos.f_82480_, offsetPos.f_82481_);
                    // This must produce the same pose as renderModel, or the beam would detach
                    // from the visible head.
                    preparePoseStack(fixtureBlockEntity, poseStack, direction, partialTicks, mirror, blockState, isHanging);
                    // Intensity is interpolated like pan and tilt, then scaled to 0 to 1 by
                    // dividing by 255 and multiplied by the opacity. For example, intensity 127.5
                    // with opacity 0.5 gives 0.25.
                    float intensity = fixtureBlockEntity.getPrevIntensity() + ((fixtureBlockEntity.getIntensity() - fixtureBlockEntity.getPrevIntensity()) * partialTicks);
                    int color = fixtureBlockEntity.getColour();
                    float lightLevel = intensity / 255F;
                    lightLevel = lightLevel * (float) (double) beamOpacity;
                    VertexConsumer lensVertexConsumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                    // The config chooses between the 2D and the 4D beam. Both start from the same
                    // lens point and use the same radius, fixture distance, colour and final
                    // argument.
                    if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5F, 0.56F, 0.143F);
                        renderLightBeam2D(lensVertexConsumer, poseStack, fixtureBlockEntity, camera, lightLevel, 0.14F, (float) fixtureBlockEntity.getDistance(), color, 0.002F);
                        poseStack.m_85849_();
                    } else {
                        poseStack.m_85836_();
                        poseStack.m_252880_(0.5F, 0.56F, 0.143F);
                        renderLightBeam4D(lensVertexConsumer, poseStack, fixtureBlockEntity, partialTicks, lightLevel, 0.14F, (float) fixtureBlockEntity.getDistance(), color, 0.002F);
                        poseStack.m_85849_();
                    }
                    // The glow is drawn at a separate offset inside its own push/pop pair, so it
                    // does not affect the lens call.
                    poseStack.m_85836_();
                    poseStack.m_85837_(0.5, 0.56F, 0.04);
                    renderLensGlow(lensVertexConsumer, poseStack, color, 0.15F);
                    poseStack.m_85849_();
                    // The lens is drawn with the fixture pose only, because every offset above was
                    // popped first.
                    renderLens(bufferSource, poseStack, lightLevel, color, 0.88F, 0.5F, 0.56F, -0.0125F);
                    poseStack.m_85849_();
                }

                // Reports a point derived from the fixture's block position for the lazy render
                // system.
                @Override
                public Vec3 getPos(float partialTick) {
                    return fixtureBlockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Repeats renderModel's transform sequence without drawing any models. Any change to one
     * sequence must be mirrored in the other.
     */
    @Override
    public void preparePoseStack(ParScrollerBlockEntity fixtureBlockEntity, PoseStack poseStack, Direction direction, float partialTicks, boolean mirror, BlockState blockState, boolean isHanging){
        poseStack.m_252880_(0.5F, 0F, 0.5F);
        if(isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(hangDirection.m_122434_() != Direction.Axis.Y) {
                if(hangDirection.m_122434_() == Direction.Axis.Z) {
                    if(hangDirection == Direction.SOUTH)
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                } else {
                    if(hangDirection == Direction.EAST)
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    else
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0F, -0.5F);
        // Uses the same hang offset rule as renderModel: support transforms or 0.19, then -0.08.
        if(isHanging) {
            Optional<BlockState> optionalSupport = fixtureBlockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = fixtureBlockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        if(mirror){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The pan step matches renderModel, including the interpolation of prev and current pan.
        float[] pans = fixtureBlockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int oldPan = fixtureBlockEntity.getPrevPan();
        int pan = fixtureBlockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(oldPan + ((pan - oldPan) * partialTicks)));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // After the tilt, the pose points along the tilted head, which is where the beam and lens
        // are drawn from.
        float[] tilts = fixtureBlockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        if(mirror)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int oldTilt = fixtureBlockEntity.getPrevTilt();
        int tilt = fixtureBlockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(oldTilt + ((tilt - oldTilt) * partialTicks)));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
