/*
 * Draws a hanging or standing Source4 fixture as three baked models, static body, pan yoke and
 * tilt head, stacked on one pose stack so each part inherits the transforms applied before it.
 * renderModel and preparePoseStack build the same chain of transforms: centring, hang orientation,
 * facing, hook offset, mirroring, then interpolated pan and tilt. preparePoseStack only builds the
 * pose and draws nothing, so the beam and lens land in the tilt head's frame. beforeRenderBeam
 * uses that pose to send a volumetric beam from the lens point. It also queues a lazy renderer
 * that rebuilds the pose in camera-relative space to draw the lens glow and lens.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Source4BlockEntity;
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

/**
 * The pose built in preparePoseStack must stay in step with renderModel, or the beam and lens
 * drift away from the drawn head.
 */
public class Source4Renderer extends ExtraLightsFixtureRenderer<Source4BlockEntity> {

    /**
     * Filled on the first renderModel call from that entity's fixture and reused after that; null
     * until then.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public Source4Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Each model is drawn after the transforms for its part, so the order static, pan, tilt cannot
     * change: the pan model picks up the pan rotation and the tilt model picks up both.
     */
    @Override
    public void renderModel(Source4BlockEntity fixtureEntity, PoseStack poseStack, VertexConsumer buffer, Direction direction, float partialTicks, boolean mirrored, BlockState fixtureBlockState, boolean hanging, int packedLight, int packedOverlay) {
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(fixtureEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(fixtureEntity.getFixture().getPanModel());
        }
        if(cachedTiltModel == null){
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(fixtureEntity.getFixture().getTiltModel());
        }
        
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if (hanging){
            Direction hangDirection = fixtureBlockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0F, 0.5F, 0F);
            // Hang directions on the Y axis get no extra rotation here, only the up and down shift
            // around it.
            if (hangDirection.m_122434_() == Direction.Axis.Y){
            }else {
                if (hangDirection.m_122434_() == Direction.Axis.Z){
                    if (hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else{
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    // For north and south hangs, an extra half turn about the same axis as the
                    // facing rotation follows the ±90 degree tip.
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                }else {
                    if (hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0F, -0.5F, 0F);
        }
        // The facing rotation is applied after the hang rotation, so it acts in the already tipped
        // frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        if (hanging){
            Optional<BlockState> optionalHook = fixtureEntity.getSupportingStructure();
            if (optionalHook.isPresent()){
                float[] pos = fixtureEntity.getFixture().getTransforms(fixtureBlockState, optionalHook.get());
                poseStack.m_252880_(pos[0], pos[1], pos[2]);
            }else{
                // With no supporting block the fixture gets a fixed lift of 0.19. The shared −0.08
                // below then leaves a net +0.11.
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        // Mirroring turns the whole fixture a half turn about the block's centre point, since it
        // is offset by (0.5, 0.5, 0.5) before and undone after.
        if (mirrored){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // The static body is drawn before any pan or tilt transform, so it never moves with them.
        minecraftRenderModel(poseStack, buffer, fixtureBlockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panOffset = fixtureEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panOffset[0], panOffset[1], panOffset[2]);
        int prevPan = fixtureEntity.getPrevPan();
        int pan = fixtureEntity.getPan();
        // Pan is interpolated between ticks. For example, prevPan 10, pan 30 and partialTicks 0.25
        // give 10 + 20 × 0.25 = 15 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));

        // The pan pivot offset is undone after rotating, so the rotation acts about the fixture's
        // pan point, not the model origin.
        poseStack.m_252880_(-panOffset[0], -panOffset[1], -panOffset[2]);
        minecraftRenderModel(poseStack, buffer, fixtureBlockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltOffset = fixtureEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltOffset[0], tiltOffset[1], tiltOffset[2]);
        // The tilt head starts from a half turn whose sign follows mirroring, about the same axis
        // as the tilt rotation below.
        if(mirrored)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int prevTilt = fixtureEntity.getPrevTilt();
        int tilt = fixtureEntity.getTilt();
        // Tilt uses the same interpolation as pan. For example, prevTilt 0, tilt 40 and
        // partialTicks 0.5 give 20 degrees.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));

        poseStack.m_252880_(-tiltOffset[0], -tiltOffset[1], -tiltOffset[2]);

        // The tilt model is drawn last, after both the pan and tilt rotations.
        minecraftRenderModel(poseStack, buffer, fixtureBlockState, cachedTiltModel, packedLight, packedOverlay);
    }

    // ── Configurable opacity ─────────────────────────────────────────────

    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    // ─────────────────────────────────────────────────────────────────────────
    // Lens position
    //
    // LENS_OFFSET: local point inside the pan/tilt transform where the beam
    // originates (lens face, in front of the tilt enclosure).  Modify these
    // if any .bbmodel or .json element change moves the lens physically.
    //
    //   X = 0.50  → screen-left/right midpoint
    //   Y = 0.50  → vertical midpoint of the tilt enclosure
    //   Z = 0.122 → front of the tilt enclosure, where the lens glass sits
    // ─────────────────────────────────────────────────────────────────────────
    private static final Vec3 LENS_OFFSET =
            new Vec3(0.500, 0.500, 0.122f);

    // ── Volumetric beam cone ──────────────────────────────────────────────
    private static final float MIN_ANGLE_DEG = 5f;   // narrowest divergence

    /**
     * Same value as the minimum, so the cone has one fixed angle.
     */
    private static final float MAX_ANGLE_DEG = 5f;  // widest divergence

    // ─────────────────────────────────────────────────────────────────────────
    // beforeRenderBeam — submits the volumetric beam from the lens and queues
    // a lazy renderer that draws the lens glow and lens in world-space.
    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public void beforeRenderBeam(
            Source4BlockEntity fixtureEntity,
            PoseStack poseStack,
            VertexConsumer buffer,
            MultiBufferSource multiBufferSource,
            Direction direction,
            float partialTicks,
            boolean mirrored,
            BlockState fixtureBlockState,
            boolean hanging,
            int packedLight,
            int packedOverlay)
    {
        // A dark fixture neither sends a beam nor queues the lens renderer.
        if (fixtureEntity.getIntensity() <= 0) return;

        int   colour      = fixtureEntity.getColour();
        // Maps the 0–255 intensity to 0–1. For example, 128 gives about 0.502. It uses the current
        // value only, without tick interpolation.
        float intensity01 = fixtureEntity.getIntensity() / 255f;
        float baseBeamAlpha = 0.15f;
        // A fresh stack starts from identity, so the beam pose depends only on the fixture
        // transforms and the lens offset, not on the caller's stack.
        PoseStack beamPoseStack = new PoseStack();
        preparePoseStack(fixtureEntity, beamPoseStack, direction, partialTicks, mirrored, fixtureBlockState, hanging);
        // Moves from the tilt head frame to the lens face, where the beam starts.
        beamPoseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
        // The cone angles and gobo are fixed values here, while colour and intensity come from the
        // entity.
        submitVolumetricBeam(
                fixtureEntity, beamPoseStack,
                partialTicks,
                5f,
                5f,
                GoboLibrary.MACVIP,
                0,
                0f,
                1f,
                1.0f,
                0,
                colour,
                intensity01,
                0.12f);

        // The queued renderer captures the entity and the render arguments, and reads intensity
        // and colour again when it runs, at its own partial tick.
        LazyRenderers.addLazyRender(
                new LazyRenderers.LazyRenderer(){
                    @Override
                    public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                        poseStack.m_85836_();
                        // Block position minus camera position gives a camera-relative offset, so
                        // the lazy render is placed in world space rather than block-local space.
                        Vec3 cameraPos = Vec3.m_82528_(fixtureEntity.m_58899_()).m_82546_(camera.m_90583_());
                        poseStack.m_85837_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_);
                        // Rebuilds the same pan and tilt pose as the model so the glow sits on the
                        // moving head.
                        preparePoseStack(fixtureEntity, poseStack, direction, partialTick, mirrored, fixtureBlockState, hanging);
                        // Interpolates intensity between ticks. For example, prev 0, current 200
                        // and partialTick 0.5 give 100.
                        float intensity = fixtureEntity.getPrevIntensity() + ((fixtureEntity.getIntensity() - fixtureEntity.getPrevIntensity()) * partialTick);
                        int colour = fixtureEntity.getColour();
                        // Scales by the configured beam opacity. For example, intensity 100 with
                        // opacity 0.5 gives (100 / 255) × 0.5 ≈ 0.196.
                        float intensity01 = (intensity / 255f) * beamOpacity.floatValue();
                        VertexConsumer consumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                        // The lens offset is pushed only for the glow. renderLens gets the offset
                        // as arguments, so it is popped first to avoid applying it twice.
                        poseStack.m_85836_();
                        poseStack.m_85837_(LENS_OFFSET.f_82479_, LENS_OFFSET.f_82480_, LENS_OFFSET.f_82481_);
                        renderLensGlow(consumer, poseStack, colour, 0.18f);
                        poseStack.m_85849_();
                        renderLens(bufferSource, poseStack, intensity01, colour, 0.88f, (float) LENS_OFFSET.f_82479_, (float) LENS_OFFSET.f_82480_, (float) LENS_OFFSET.f_82481_);
                        poseStack.m_85849_();
                    }

                    @Override
                    public Vec3 getPos(float partialTick) {
                        // The lazy renderer's position comes from the block position, not from the
                        // rotated lens point.
                        return fixtureEntity.m_58899_().m_252807_();
                    }
                }
        );


    }

    /**
     * Mirrors renderModel's transform sequence step for step but draws nothing. It leaves the
     * stack in the tilt head frame, where the beam and lens are placed.
     */
    @Override
    public void preparePoseStack(Source4BlockEntity fixtureEntity, PoseStack poseStack, Direction direction, float partialTicks, boolean mirrored, BlockState fixtureBlockState, boolean hanging) {
        poseStack.m_252880_(0.5F, 0, 0.5F);
        if (hanging){
            Direction hangDirection = fixtureBlockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0F, 0.5F, 0F);
            if (hangDirection.m_122434_() == Direction.Axis.Y){
            }else {
                if (hangDirection.m_122434_() == Direction.Axis.Z){
                    if (hangDirection == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    }else{
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
                }else {
                    if (hangDirection == Direction.EAST){
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    }else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0F, -0.5F, 0F);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(direction.m_122435_()));
        poseStack.m_252880_(-0.5F, 0, -0.5F);

        if (hanging){
            Optional<BlockState> optionalHook = fixtureEntity.getSupportingStructure();
            if (optionalHook.isPresent()){
                float[] pos = fixtureEntity.getFixture().getTransforms(fixtureBlockState, optionalHook.get());
                poseStack.m_252880_(pos[0], pos[1], pos[2]);
            }else{
                // Same fallback as the model path. Without a hook the net lift is 0.19 − 0.08 =
                // 0.11.
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }

        if (mirrored){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }


        // Pan is applied about the fixture's pan pivot, as in renderModel, so the beam follows the
        // yoke.
        float[] panOffset = fixtureEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panOffset[0], panOffset[1], panOffset[2]);
        int prevPan = fixtureEntity.getPrevPan();
        int pan = fixtureEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));

        poseStack.m_252880_(-panOffset[0], -panOffset[1], -panOffset[2]);

        float[] tiltOffset = fixtureEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltOffset[0], tiltOffset[1], tiltOffset[2]);
        if(mirrored)
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        else
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        int prevTilt = fixtureEntity.getPrevTilt();
        int tilt = fixtureEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));

        // After undoing the tilt pivot the stack stays in the tilt head frame for the caller.
        // Nothing is popped here, so callers own the push and pop.
        poseStack.m_252880_(-tiltOffset[0], -tiltOffset[1], -tiltOffset[2]);
    }
}
