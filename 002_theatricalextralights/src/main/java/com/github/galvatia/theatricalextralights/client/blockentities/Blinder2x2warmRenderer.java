/*
 * Draws a warm 2x2 blinder fixture as three baked models (static, pan and tilt) under one chain of
 * pose transforms. While the fixture's intensity is above zero, it also queues a deferred beam
 * quad and lens quad. renderModel and preparePoseStack apply the same steps in the same order:
 * centre the block, apply the optional hang rotation and offset, rotate for facing, apply the
 * support offset, then apply the interpolated pan and tilt rotations about the fixture's pivot
 * points. The deferred beam calls preparePoseStack so that its quads land in the tilt model's
 * frame. Any change to one sequence must be copied into the other, or the beam and lens drift away
 * from the model.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Blinder2x2warmBlockEntity;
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

public class Blinder2x2warmRenderer extends FixtureRenderer<Blinder2x2warmBlockEntity> {

    /**
     * Baked models are fetched on the first renderModel call and kept for the life of this
     * renderer. Every block entity this instance draws reuses the models taken from the first
     * one's fixture, and the fields stay null until that first call.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public Blinder2x2warmRenderer(class_5614.class_5615 context) {
        super(context);
    }

    /**
     * Draws the static model after the mount transforms, the pan model after the pan rotation, and
     * the tilt model after both pan and tilt. The rotations pile up on poseStack and are never
     * undone in between, so the static, pan, tilt order cannot be changed.
     */
    @Override
    public void renderModel(Blinder2x2warmBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer,
                            class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Moves to the block's horizontal centre so that the hang and facing rotations turn the
        // fixture about the middle of the block. The -0.5 translation after the facing rotation
        // moves back.
        poseStack.method_46416(0.5F, 0, 0.5F);
        // When hanging, the fixture shifts up half a block and rotates 90 degrees about an axis
        // chosen from the hang direction, then drops by 0.66. If the hang direction lies on axis
        // field_11052, no rotation happens and only the two shifts apply, a net move of -0.16.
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
            poseStack.method_22904(0D,-0.66D,0D);
        }

        // For facings on axis field_11048, the rotation uses the facing's own method_10144 value.
        // Otherwise it uses the opposite direction's value, so the two cases map differently.
        if(facing.method_10166() == class_2350.class_2351.field_11048){
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        }else{
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5F, 0, -0.5F);
        // A hanging fixture is shifted by the fixture's own transforms for its supporting block
        // state. With no support present, it falls back to a fixed 0.19 upward shift.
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
        // The pan rotates about getPanRotationPosition: translate to the pivot, rotate, translate
        // back. The angle is blended between ticks; for example, prevPan 10, pan 30 and
        // partialTicks 0.25 give 10 + 20 * 0.25 = 15 degrees.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();

        poseStack.method_46416(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();

        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + ((pan - prevPan) * partialTicks)));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // The tilt is added on top of the pan rotation, so the tilt model follows both. It uses
        // the same pivot, rotate and return pattern with getTiltRotationPosition and the blended
        // tilt angle.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + ((tilt - prevTilt) * partialTicks)));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Queues a deferred renderer only when intensity is above zero, so a dark fixture adds
     * nothing. The queued object keeps blockEntity, facing, isFlipped, blockstate and isHanging
     * from this call and is drawn later with its own poseStack and camera.
     */
    @SuppressWarnings("removal")
    @Override
    public void beforeRenderBeam(Blinder2x2warmBlockEntity blockEntity, class_4587 poseStack, class_4588 overlayVertexConsumer, class_4597 buffer, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        if (blockEntity.getIntensity() > 0F) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // Each method_22903 here is matched by a method_22909: one pair wraps the
                    // beam, one wraps the lens, and the final one undoes this outer call. The
                    // stack therefore ends as deep as it started.
                    poseStack.method_22903();
                    // Subtracting the camera position from the block position gives a
                    // camera-relative offset. This places the fixture in the world starting from
                    // the stack's origin.
                    class_243 blockPos = class_243.method_24954(blockEntity.method_11016());
                    class_243 offset = blockPos.method_1020(camera.method_19326());

                    poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                    // Beam quad
                    class_4588 beamConsumer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Intensity is blended between ticks the same way as pan and tilt. The packed
                    // colour is then split into 8-bit channels; for example, 0xFFA040 gives r 255,
                    // g 160, b 64.
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;
                    int colour = blockEntity.getColour();
                    int r = (colour >> 16) & 0xFF;
                    int g = (colour >> 8) & 0xFF;
                    int b = colour & 0xFF;
                    // Dividing by 255 and multiplying by 255 cancel, so alpha is the blended
                    // intensity cut to an int; an intensity of 127.6 gives 127.
                    int a = (int) ((intensity / 255f) * 255f);

                    poseStack.method_22903();
                    // Centres the beam quad at 0.5, 0.415, 0.422 in the tilt model's frame. The
                    // quad is 0.625 wide (twice bw) and 0.56875 tall (bhx plus bhy), lying at z 0.
                    poseStack.method_22904(0.5D, 0.415F, 0.422F);
                    Matrix4f m = poseStack.method_23760().method_23761();
                    Matrix3f normal = poseStack.method_23760().method_23762();

                    float bw = 0.3125f;
                    float bhx = 0.284375f;
                    float bhy = 0.284375f;

                    // The corners run top-left, top-right, bottom-right, bottom-left so the four
                    // vertices form one quad with a steady winding.
                    addVertex(beamConsumer, m, normal, r, g, b, a, -bw, bhx, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a, bw, bhx, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a, bw, -bhy, 0f);
                    addVertex(beamConsumer, m, normal, r, g, b, a, -bw, -bhy, 0f);
                    poseStack.method_22909();

                    // Lens quad
                    class_4588 lensConsumer = bufferSource.getBuffer(LensRenderTypes.LENS);

                    poseStack.method_22903();
                    // Places the lens 0.022 nearer the origin on z than the beam quad, so the two
                    // quads do not share a plane.
                    poseStack.method_46416(0.5f, 0.415f, 0.4f);
                    Matrix4f mLens = poseStack.method_23760().method_23761();

                    // The lens reuses the beam colour, scaled down; for example, with a 200 and r
                    // 255, la is (int)(200 * 0.45) = 90 and lr is (int)(255 * 0.45) = 114.
                    float lensAlphaMul = 0.45f; // zacht transparant
                    float colorMul = 0.45f;     // donker
                    int la = (int) (a * lensAlphaMul);
                    int lr = (int) (r * colorMul);
                    int lg = (int) (g * colorMul);
                    int lb = (int) (b * colorMul);

                    // The lens quad is 3 units square (from -1.5 to 1.5), much larger than the
                    // beam quad. Its UVs run from 0 to 1 across it.
                    float small = 1.5f;

                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la, -small, small, 0f, 0f, 0f);
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la,  small, small, 0f, 1f, 0f);
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la,  small, -small, 0f,1f, 1f);
                    addLensVertex(lensConsumer, mLens, lr, lg, lb, la, -small, -small, 0f,0f, 1f);

                    poseStack.method_22909();
                    poseStack.method_22909();

                }

                // Returns a position computed from the block position with method_46558; the value
                // does not depend on partialTick.
                @Override
                public class_243 getPos(float partialTick) {
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Writes one lens vertex: position transformed by m, then colour, then texture coordinates,
     * then method_1344 to finish it. It takes no normal matrix, unlike the addVertex calls used
     * for the beam.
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
     * Applies the same mount, pan and tilt transforms as renderModel but draws nothing, leaving
     * poseStack in the tilt model's frame for the beam and lens. Values such as the 0.66 hang drop
     * and the 0.19 fallback must stay equal to those in renderModel.
     */
    @Override
    public void preparePoseStack(Blinder2x2warmBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {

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
            poseStack.method_22904(0D,-0.66D,0D);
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
