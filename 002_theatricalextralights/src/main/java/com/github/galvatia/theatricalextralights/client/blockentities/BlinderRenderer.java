/*
 * Draws a blinder fixture as static, pan and tilt baked models stacked under one chain of pose
 * transforms. While its intensity is above zero, it also queues a deferred beam quad and a dimmed
 * lens quad. renderModel draws while it transforms, and preparePoseStack repeats the same
 * transforms without drawing so that the deferred quads line up with the tilt model. Both share
 * the hang drop of 1.44, the support fallback of 0.19 and the pan-then-tilt order. Editing one
 * sequence without the other moves the beam away from the fixture's face.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.BlinderBlockEntity;
import com.github.galvatia.theatricalextralights.client.LensRenderTypes;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;

import java.util.Optional;

import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class BlinderRenderer extends FixtureRenderer<BlinderBlockEntity> {

    /**
     * The three models are looked up the first time renderModel runs and reused afterwards. All
     * block entities drawn by this renderer instance share the models from the first fixture seen,
     * and the fields are null before then.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public BlinderRenderer(class_5614.class_5615 context) {
        super(context);
    }

    /**
     * Each model is drawn right after the transforms it depends on: static after mounting, pan
     * after the pan rotation, tilt after pan and tilt. Nothing is undone between steps, so moving
     * a draw call changes which rotations apply to it.
     */
    @Override
    public void renderModel(BlinderBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer,
                            class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Centring on the block first makes the hang and facing rotations turn about the block's
        // middle. The -0.5 translation that follows them restores the corner origin.
        poseStack.method_46416(0.5F, 0, 0.5F);
        // A hanging fixture is raised half a block and turned 90 degrees about an axis picked from
        // its hang direction, then lowered by 1.44. If the hang direction lies on axis
        // field_11052, no rotation is applied and the net shift is 0.5 - 1.44 = -0.94.
        if(isHanging){
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0D,0.5D,0D);
            if(hangDirection.method_10166() != class_2350.class_2351.field_11052){
                if(hangDirection.method_10166() == class_2350.class_2351.field_11051){
                    if(hangDirection == class_2350.field_11035){
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                }else{
                    if(hangDirection == class_2350.field_11034){
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            poseStack.method_22904(0D,-1.44D,0D);
        }

        // For facings on axis field_11048, the rotation angle comes from the facing's method_10144
        // value; for other facings, it comes from their opposite.
        if(facing.method_10166() == class_2350.class_2351.field_11048){
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        }else{
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5F, 0, -0.5F);
        // When hanging, the fixture adds the offset supplied by its fixture for the supporting
        // block state. With no supporting structure, it uses a fixed 0.19 rise instead.
        if(isHanging){
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            }else{
                poseStack.method_22904(0D, 0.19D, 0D);
            }
        }

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        // Pans about the fixture's pan pivot by translating to it, rotating, and translating back.
        // The angle is interpolated; prevPan 0, pan 90 and partialTicks 0.5 give 45 degrees.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();

        poseStack.method_46416(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();

        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // The tilt stacks on the pan already applied, so the tilt model turns with both. The angle
        // is blended the same way; prevTilt 20, tilt 10 and partialTicks 0.5 give 15 degrees.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * When intensity is zero or less, nothing is queued, so no beam or lens appears. Otherwise, an
     * anonymous renderer is queued that keeps this call's block entity, facing, flip, state and
     * hang flag and draws later with the poseStack and camera it is given.
     */
    @SuppressWarnings("removal")
    @Override
    public void beforeRenderBeam(BlinderBlockEntity blockEntity,
                                 class_4587 poseStack,
                                 class_4588 overlayVertexConsumer,
                                 class_4597 buffer,
                                 class_2350 facing,
                                 float partialTicks,
                                 boolean isFlipped,
                                 class_2680 blockstate,
                                 boolean isHanging,
                                 int packedLight,
                                 int packedOverlay) {
        if (blockEntity.getIntensity() > 0F) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // Opens the outer level for this deferred draw; the last method_22909 in the
                    // method closes it. The beam and lens each open and close their own inner
                    // level between the two.
                    poseStack.method_22903();
                    // The block position minus the camera position is the translation that puts
                    // the fixture in view from the stack's origin.
                    class_243 blockPos = class_243.method_24954(blockEntity.method_11016());
                    class_243 offset = blockPos.method_1020(camera.method_19326());

                    poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                    // === BEAM QUAD ===
                    class_4588 beamConsumer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Intensity is interpolated between the previous and current values using
                    // partialTicks. For example, prev 100, current 200 and 0.5 give 150.
                    float intensity = blockEntity.getPrevIntensity()
                            + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;

                    // Unpacks the 24-bit colour into 8-bit channels; for example, 0x40C0FF gives r
                    // 64, g 192, b 255.
                    int colour = blockEntity.getColour();
                    int r = (colour >> 16) & 0xFF;
                    int g = (colour >> 8) & 0xFF;
                    int b = colour & 0xFF;

                    // The divide and multiply by 255 cancel, so alpha is just the interpolated
                    // intensity cut to an int; 150.0 gives 150.
                    int a = (int) ((intensity / 255f) * 255f);

                    poseStack.method_22903();
                    // Centres the beam quad at 0.5, 0.68, 0.422 in the tilt model's frame, higher
                    // than on the 2x2 fixture.
                    poseStack.method_46416(0.5f, 0.68f, 0.422f);
                    Matrix4f m = poseStack.method_23760().method_23761();
                    Matrix3f normal = poseStack.method_23760().method_23762();

                    // The beam quad spans 0.625 across (twice bw) and 1.25 high (twice bh), at z
                    // 0.
                    float bw = 0.3125f;
                    float bh = 0.625f;

                    // The corners are listed in order around the quad (top-left, top-right,
                    // bottom-right, bottom-left) so they form a single face.
                    addVertex(beamConsumer, m, normal, r, g, b, a, -bw,  bh, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a,  bw,  bh, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a,  bw, -bh, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a, -bw, -bh, 0f);

                    poseStack.method_22909();

                    // === LENS QUAD ===
                    class_4588 lensConsumer = bufferSource.getBuffer(LensRenderTypes.LENS);

                    // Uses the same x and y as the beam but z 0.34375, which is 0.078125 nearer
                    // the origin than the beam, keeping the lens off the beam's plane.
                    poseStack.method_22903();

                    // DEZELFDE basis als de beam quad, maar iets uitstappen zodat hij óp het doek zit
                    poseStack.method_46416(0.5f, 0.68f, 0.34375f);

                    Matrix4f mLens = poseStack.method_23760().method_23761();


                    // --- donker/gedimd uiterlijk ---
                    float lensAlphaMul = 0.25f;  // minder alpha (zacht transparant)
                    float colorMul     = 0.45f;  // donkerder (zwart-achtig)

                    // The lens takes the beam colour and alpha, scaled down. With a 200 and r 255,
                    // la is (int)(200 * 0.25) = 50 and lr is (int)(255 * 0.45) = 114, so this lens
                    // is fainter than the 2x2 one, which uses 0.45 for alpha.
                    int la = (int) (a * lensAlphaMul);
                    int lr = (int) (r * colorMul);
                    int lg = (int) (g * colorMul);
                    int lb = (int) (b * colorMul);

                    // Half-size of 2.5 gives a 5-unit square lens, far larger than the beam quad.
                    float small = 2.5f;

                    // The UVs map the full 0 to 1 texture range once across the lens square,
                    // matching the corner order of the beam quad.
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la, -small,  small, 0f,  0f, 0f); // UV (0,0)
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la,  small,  small, 0f,  1f, 0f); // UV (1,0)
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la,  small, -small, 0f, 1f, 1f); // UV (1,1)
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la, -small, -small, 0f,  0f, 1f); // UV (0,1)

                    poseStack.method_22909();

                    // Closing this outer level removes the camera offset and the fixture
                    // transforms applied at the start of render.
                    poseStack.method_22909(); // pop fixture transform
                }

                // Returns a point computed from the block position with method_46558; partialTick
                // is not used.
                @Override
                public class_243 getPos(float partialTick) {
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Emits one lens vertex as position through m, then colour, then UV, then method_1344 to end
     * it. No normal is written, unlike the beam's addVertex calls, which receive a normal matrix.
     */
    private static void addLensVertex(class_4588 vc, Matrix4f m,
                                      int r, int g, int b, int a,
                                      float x, float y, float z,
                                      float u, float v) {
        vc.method_22918(m, x, y, z)
                .method_1336(r, g, b, a)
                .method_22913(u, v)
                .method_1344();
    }

    /**
     * Repeats the transform chain of renderModel without drawing, so callers end in the same frame
     * as the tilt model. The beam and lens offsets are measured from this frame.
     */
    @Override
    public void preparePoseStack(BlinderBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {

        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        if(isHanging){
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0D,0.5D,0D);
            if(hangDirection.method_10166() != class_2350.class_2351.field_11052){
                if(hangDirection.method_10166() == class_2350.class_2351.field_11051){
                    if(hangDirection == class_2350.field_11035){
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                }else{
                    if(hangDirection == class_2350.field_11034){
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            // The 1.44 drop here must stay equal to the one in renderModel, or hanging beams sit
            // at a different height from the model.
            poseStack.method_22904(0D,-1.44D,0D);
        }
        if(facing.method_10166() == class_2350.class_2351.field_11048){
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        }else{
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5F, 0.0F, -0.5F);
        if(isHanging){
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            }else{
                poseStack.method_22904(0D, 0.19D, 0D);
            }
        }
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();

        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);

        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);

    }

}
