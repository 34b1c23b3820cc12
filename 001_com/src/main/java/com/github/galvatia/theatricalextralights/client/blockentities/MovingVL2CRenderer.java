/*
 * Draws a moving-head light fixture as three stacked models, then its beams, lens glow and lens
 * from the same moving head. renderModel builds one pose chain (centering, hang-direction and
 * facing turns, support offsets, optional flip) and draws the static base. It then adds the
 * interpolated pan turn for the pan model and stacks the tilt turn on that for the tilt model.
 * preparePoseStack repeats that chain without drawing, so a stack it prepares ends in the tilt
 * head's frame, where beams and lens are placed at LENS_OFFSET. beforeRenderBeam draws one beam
 * for gobo 0 or a ring of 2 to 15 beams otherwise, and queues a LazyRenderers entry that draws the
 * lens with camera-relative coordinates.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingVL2CBlockEntity;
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

public class MovingVL2CRenderer extends ExtraLightsFixtureRenderer<MovingVL2CBlockEntity> {

    public MovingVL2CRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * These models are fetched once, from the fixture of whichever block entity is rendered first,
     * and reused for every later block entity this renderer draws; they stay null until the first
     * renderModel call.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;


    @Override
    public void renderModel(MovingVL2CBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing,
                            float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight,
                            int packedOverlay) {
        
        // Lazy load cached models
        if (cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        // Shifts to the block's horizontal center so the hang and facing turns below pivot around
        // the block's middle rather than its corner; the matching shift back comes right after the
        // facing turn.
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if (isHanging){
            Direction hangDirection = (Direction)blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            // Raising half a block before the hang turns and lowering by the same amount after
            // makes them pivot around the block center; a Y-axis hang direction applies no turn,
            // so the two shifts simply cancel.
            poseStack.m_85837_(0.0D, 0.5D, 0.0D);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    }
                }
            }
            poseStack.m_85837_(0.0D, -0.5D, 0.0D);
        }
        // Turns the whole fixture to its horizontal facing angle around the centered pivot set up
        // above.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float)facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);
        if (isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            // A present support block lets the fixture supply an exact offset for that support;
            // without one a fixed lift of 0.19 is used. Both cases then drop by 0.08, so an
            // unsupported hanging fixture ends 0.11 higher.
            if (optionalSupport.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0D, 0.19D, 0.0D);
            }
            poseStack.m_85837_(0.0D, -0.08D, 0.0D);
        }

        // A flipped fixture is turned a half-turn about the block center using the shift in,
        // rotate, shift out pattern, which keeps it inside the same block space.
        if (isFlipped){
            poseStack.m_85837_(0.5,0.5,0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
            poseStack.m_85837_(-0.5,-0.5,-0.5);
        }

        // The static base is drawn before any pan or tilt so it stays fixed while the head moves;
        // later models inherit every transform already on the stack, since no push or pop
        // separates them.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Render Pan Model (Rotates around Y)
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // Pan is applied about the fixture's pan pivot: move to the pivot, rotate, move back.
        // Interpolating by partialTicks smooths motion between ticks, e.g. prevPan 10, pan 20 and
        // partialTicks 0.5 give a 15 degree turn.
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan-prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        // Drawn after the pan turn but before the tilt turn, so this model follows pan only.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Render Tilt Model (Rotates around X)
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        
        // The tilt model starts a half-turn from the panned orientation, with the sign swapped
        // when flipped, and the interpolated tilt is then added around the same tilt pivot.
        if (isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        }
        
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt-prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

        // This model carries pan and tilt together because the tilt turn is stacked on top of the
        // pan turn.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }
    

    /**
     * The configured beam opacity is read once when this renderer is created and later scales the
     * lens alpha.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Point, in the tilt head's local block units, where beams, glow and lens start once
     * preparePoseStack has been applied.
     */
    private static final Vec3 LENS_OFFSET = new Vec3(0.5, 0.78125, 0.2F);
    
    // Beam spread settings (in degrees)
    private static final float MIN_ANGLE_DEG = 1.0f;
    private static final float MAX_ANGLE_DEG = 15.0f;

    /*───────────────────────────────────────────────────────────────────────────
     * BEAM RENDERING
     *
     * Design:
     *  - GOBO 0: Single full-color beam (no gobo)
     *  - GOBO 1-255: Ring of 2-15 beams. Color follows emitter.
     *               Spin only rotates the ring, not the color.
     *  - Focus/Zoom controls sharpness & spread for all beams.
     *───────────────────────────────────────────────────────────────────────────*/
    
    @Override
    public void beforeRenderBeam(MovingVL2CBlockEntity blockEntity, PoseStack basePoseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource,
                                  Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        
        // With zero or negative intensity nothing is drawn and no lens render is queued.
        if (blockEntity.getIntensity() <= 0 ) return;
        
        // ════════════════════════════════════════════════════════════════════════
        // READ ALL PARAMETERS (0-255 DMX range, normalized where needed)
        // ════════════════════════════════════════════════════════════════════════
        
        int goboValue = blockEntity.getGobo();                    // 0-255, needed for beam count
        int color = blockEntity.getColour();
        // Current intensity scaled to 0..1, e.g. 255 gives 1.0 and 51 gives 0.2; unlike the lens
        // alpha it is not interpolated between ticks.
        float intensityNorm = blockEntity.getIntensity() / 255.0f;
        
        // Zoom: controls the outward spread angle of the beam ring
        float zoomT = (blockEntity.getPrevZoom() + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * partialTicks) / 255.0f;
        // Interpolated zoom is scaled to 0..1 and mapped linearly to a ring tilt of 1 to 45
        // degrees: prevZoom 0, zoom 255 and partialTicks 0.5 give 127.5, so 0.5 and 1 + 22 = 23
        // degrees.
        float spreadAngleDeg = MIN_ANGLE_DEG + 44.0f * zoomT;
        
        float focusInterpolated = blockEntity.getPrevFocus() + (blockEntity.getFocus() - blockEntity.getPrevFocus()) * partialTicks;
        // Focus is interpolated the same way and handed to every beam as a 0..1 value.
        float focusNorm = focusInterpolated / 255.0f;
        
        // Spread handed to the single gobo-0 beam; each ring beam passes a narrower 0.1 instead.
        float baseSpread = 0.15f;

        if (goboValue == 0) {
            
            // ════════════════════════════════════════════════════════════════════════════
            // GOBO 0 = Single full-color solid beam
            // ════════════════════════════════════════════════════════════════════════════
            
            PoseStack singlePose = new PoseStack();
            // Each beam gets a fresh PoseStack built only from the fixture's own transforms, not
            // the caller's stack, then moved to the lens point.
            preparePoseStack(blockEntity, singlePose, facing, partialTicks, isFlipped, blockState, isHanging);
            singlePose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
            
            // Solid beam (center)
            submitVolumetricBeam(blockEntity, singlePose, partialTicks,
                1.0f, 15.0f, GoboLibrary.MACVIP, 0,
                focusNorm, 1.0f, 1.0f,
                0, color, intensityNorm, baseSpread);
        } else {
            // Gobo values 1-255 map to 2-15 beams
            int beamCount = 2 + (int)(((float)(goboValue - 1) / 255.0f) * 14.0f);
            
            float goboRot = blockEntity.getGoboRotation();
            
            // beamCount truncates (goboValue - 1) / 255 * 14 and adds 2: gobo 1 gives 2 beams,
            // gobo 128 gives 2 + 6 = 8, gobo 255 gives 2 + 13 = 15. Beams are spaced evenly, e.g.
            // 4 beams sit at 0, 90, 180 and 270 degrees.
            for (int i = 0; i < beamCount; i++) {

                PoseStack beamPose = new PoseStack();
                preparePoseStack(blockEntity, beamPose, facing, partialTicks, isFlipped, blockState, isHanging);
                beamPose.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                
                // Rotate around beam axis to place each mini-beam at correct circular position
                float beamRotation = i * (360.0f / beamCount);
                // Gobo rotation only shifts the ring's starting angle, and only while gobo spin is
                // above zero; otherwise the ring keeps its fixed layout whatever the rotation
                // value is.
                if (blockEntity.getGoboSpin() > 0){
                    beamRotation += goboRot; // Spin the distribution ring
                }
                // Turning around the beam axis before the outward tilt makes each beam lean in its
                // own direction; with the order reversed, every beam would lean the same way.
                beamPose.m_252781_(Axis.f_252403_.m_252977_(beamRotation));
                
                // Tilt outward from center so mini-beams spread into a ring shape
                beamPose.m_252781_(Axis.f_252529_.m_252977_(spreadAngleDeg));

                // Every ring beam receives the same colour, intensity and focus; only its pose and
                // the index i differ.
                submitVolumetricBeam(blockEntity, beamPose, partialTicks,
                    1.0f, 15.0f, GoboLibrary.MACVIP, goboValue,
                    focusNorm, 1.0f, 1.0f,
                    i,
                    color, intensityNorm, 0.1f);
            }
        }
        
        // Lens glow and lens
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            // A new lazy render is queued on each call that gets past the intensity check; it
            // receives its own stack and camera, so it rebuilds the pose from the block position
            // instead of reusing the beam stacks.
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // The outer push and its matching pop keep the lens transforms out of the stack
                // handed to this render.
                poseStack.m_85836_();
                
                Vec3 pos = Vec3.m_82528_(blockEntity.m_58899_());
                // Subtracting the camera position makes the coordinates camera-relative, then
                // preparePoseStack brings the stack into the tilt head's frame exactly as for the
                // beams.
                Vec3 offsetPos = pos.m_82546_(camera.m_90583_());
                poseStack.m_85837_(offsetPos.f_82479_, offsetPos.f_82480_, offsetPos.f_82481_);
                preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockState, isHanging);
                
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                int color = blockEntity.getColour();
                // Here intensity is interpolated, unlike intensityNorm above; alpha is intensity /
                // 255 times the configured opacity, e.g. 127.5 with opacity 0.5 gives 0.25.
                float alpha = (intensity / 255.0f) * beamOpacity.floatValue();
                
                VertexConsumer builder = multiBufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                
                // The glow is drawn inside its own push and pop at the lens point, so renderLens
                // starts from the unshifted head frame and gets the lens point as separate
                // coordinates instead.
                poseStack.m_85836_();
                poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                renderLensGlow(builder, poseStack, color, 0.13f);
                poseStack.m_85849_();
                
                renderLens(bufferSource, poseStack, alpha, color, 0.2f, 
                    (float)LENS_OFFSET.f_82479_, (float)LENS_OFFSET.f_82480_, (float)LENS_OFFSET.f_82481_);
                
                poseStack.m_85849_();
            }
            
            @Override
            public Vec3 getPos(float partialTick) {
                // Block center, used as the location of this queued render.
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /**
     * Repeats renderModel's transform chain step for step without drawing, leaving the caller's
     * stack in the tilt head's frame. A change to either chain must be copied to the other, or
     * beams and lens will no longer line up with the drawn head.
     */
    @Override
    public void preparePoseStack(MovingVL2CBlockEntity blockEntity, PoseStack poseStack, Direction facing,
                                  float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if (isHanging){
            Direction hangDirection = (Direction)blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0D, 0.5D, 0.0D);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    }
                }
            }
            poseStack.m_85837_(0.0D, -0.5D, 0.0D);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float)facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);
        if (isHanging){
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0D, 0.19D, 0.0D);
            }
            poseStack.m_85837_(0.0D, -0.08D, 0.0D);
        }
        if (isFlipped){
            poseStack.m_85837_(0.5,0.5,0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0f));
            poseStack.m_85837_(-0.5,-0.5,-0.5);
        }
        
        // Pan and tilt use the same pivots and partialTicks interpolation as renderModel, so beams
        // follow the head smoothly between ticks.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan-prevPan) * partialTicks));
        poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
        
        if (isFlipped){
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0f));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        }
        
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt-prevTilt) * partialTicks));
        poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
    }
}
