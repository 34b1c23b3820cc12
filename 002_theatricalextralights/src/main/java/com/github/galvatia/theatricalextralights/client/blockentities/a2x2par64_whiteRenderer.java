/*
 * Renders a fixture block entity from three cached baked models and, while it has intensity,
 * queues four beam squares drawn later through LazyRenderers. renderModel stacks transforms on the
 * pose stack: block centring, hanging turn and drop, facing turn, and a support offset. It then
 * draws the static model, adds the pivoted pan and draws the pan model, then adds the pivoted tilt
 * and draws the tilt model. preparePoseStack performs the same transforms minus the drawing, so
 * the beam quads, built per offset inside a push/pop, land in the same frame as the tilt model.
 * The three model fields are shared across all block entities drawn by this renderer instance.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_whiteBlockEntity;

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

public class a2x2par64_whiteRenderer extends FixtureRenderer<a2x2par64_whiteBlockEntity> {

    /**
     * Each field starts null and is set once from the first block entity's fixture, so later block
     * entities reuse that first fixture's models.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_whiteRenderer(class_5614.class_5615 ctx){
        super(ctx);
    }

    /**
     * The caller's stack is left transformed on return. Because drawing is interleaved with
     * rotations, the static part ignores pan and tilt, the pan part ignores tilt, and the tilt
     * part gets both.
     */
    @Override
    public void renderModel(a2x2par64_whiteBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 direction, float partialTick, boolean hasBarn, class_2680 blockState, boolean hangable, int light, int overlay) {
        if(cachedStaticModel == null){
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if(cachedPanModel == null){
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if(cachedTiltModel == null){
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // Centring by half a block makes the facing rotation spin the model about the middle of
        // the block; the matching -0.5 undoes the shift afterwards.
        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        // For a hanging fixture, a lift of 0.5 before the 90-degree turn and a 0.35 drop after it
        // make the turn pivot at mid-height.
        if(hangable) {
            class_2350 hangingDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);

            poseStack.method_22904(0, 0.5, 0);

            // Hanging directions on the field_11052 axis skip the turn. On field_11051,
            // field_11035 selects one rotation and the other direction another. The remaining
            // directions turn +90 or -90 about one axis, depending on field_11034.
            if(hangingDirection.method_10166() != class_2350.class_2351.field_11052){
                if(hangingDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangingDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                }else{
                    if(hangingDirection == class_2350.field_11034){
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }

            poseStack.method_22904(0, -0.35, 0);
        }


        // On the field_11048 axis the direction's own method_10144 angle is used; otherwise the
        // angle comes from method_10153 of the direction.
        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // A present support takes its offset from the fixture's getTransforms, reading indices 0
        // to 2. A missing support falls back to a constant 0.19 upward shift.
        if(hangable){
            Optional<class_2680> supportingStructure = blockEntity.getSupportingStructure();
            if(supportingStructure.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, supportingStructure.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else{
                poseStack.method_22904(0.0, 0.19, 0.0);
            }

        }

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, light, overlay);

        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        // The pan turns about the fixture's pan pivot rather than the origin, since the shift to
        // the pivot is undone right after the rotation.
        poseStack.method_46416(panPosition[0],panPosition[1],panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // Interpolation example: prevPan 90, pan 80 and partialTick 0.5 give 90 + (-10) × 0.5 = 85
        // degrees; the integer difference is taken before the float multiply.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTick));
        poseStack.method_46416(-panPosition[0],-panPosition[1],-panPosition[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, light, overlay);

        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltPosition[0],tiltPosition[1],tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // The tilt uses the same interpolation on its own pivot and axis, nested inside the pan
        // frame.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTick));
        poseStack.method_46416(-tiltPosition[0],-tiltPosition[1],-tiltPosition[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, light, overlay);
    }


    @Override
    public void beforeRenderBeam(a2x2par64_whiteBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 bufferSource, class_2350 direction, float partialTick, boolean hasBarn, class_2680 blockState, boolean hangable, int light, int overlay) {
        // No beam is registered on frames where the current intensity is zero or lower. The
        // anonymous renderer runs later and reads the block entity's values at that time.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // For example, prevIntensity 0, intensity 255 and partialTick 0.4 give 102.
                    float intensity = blockEntity.getPrevIntensity() +
                            (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;

                    int colour = blockEntity.getColour();

                    int r = (colour >> 16 & 0xFF);
                    int g = (colour >> 8 & 0xFF);
                    int b = (colour& 0xFF);
                    // The alpha ends up equal to the interpolated intensity truncated to an int;
                    // an intensity of 102 gives roughly 102.
                    int a = (int) ((intensity / 255.0f) * 255);

                    // Quads are placed relative to the camera: the block position minus the camera
                    // position.
                    class_243 relativePosition = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());


                    class_4588 beamBuffer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);
                    // Two columns at x ±0.56 and two rows at y 1.43 and 0.43 give four beam
                    // origins, each 0.201 forward along z.
                    float[] addPos = { 0.56F, 1.43F, 0.201F };
                    float[] addPos1 = { -0.56F, 1.43F, 0.201F };
                    float[] addPos2 = { 0.56F, 0.43F, 0.201F };
                    float[] addPos3 = { -0.56F, 0.43F, 0.201F };
                    for (float[] beamOffset : new float[][]{addPos, addPos1, addPos2, addPos3 }) {
                        // Pushing before and popping after each quad restores the stack, so the
                        // next offset starts again from the camera-relative origin.
                        poseStack.method_22903();
                        poseStack.method_22904(relativePosition.field_1352, relativePosition.field_1351, relativePosition.field_1350);
                        // Reapplies hanging, facing, support, pan and tilt, so the quads move with
                        // the head as it turns.
                        preparePoseStack(blockEntity, poseStack, direction, partialTick, hasBarn, blockState, hangable);
                        poseStack.method_46416(beamOffset[0], beamOffset[1], beamOffset[2]);
                        Matrix4f matrix = poseStack.method_23760().method_23761();
                        Matrix3f matrix3f = poseStack.method_23760().method_23762();
                        // The four corners trace a 0.375-unit square centred on the offset, with z
                        // 0 in the local frame.
                        addVertex(beamBuffer, matrix, matrix3f, r, g, b, a, -0.1875f, 0.1875f, 0.0f);
                        addVertex(beamBuffer, matrix, matrix3f, r, g, b, a, 0.1875f, 0.1875f, 0.0f);
                        addVertex(beamBuffer, matrix, matrix3f, r, g, b, a, 0.1875f, -0.1875f, 0.0f);
                        addVertex(beamBuffer, matrix, matrix3f, r, g, b, a, -0.1875f, -0.1875f, 0.0f);
                        poseStack.method_22909();
                    }
                }

                @Override
                public class_243 getPos(float partialTick) {
                    // Reports the block position through method_46558, independent of the four
                    // beam offsets.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Duplicates renderModel's transform sequence with the draw calls removed; any change to one
     * needs the same change in the other to keep the beams aligned.
     */
    @Override
    public void preparePoseStack(a2x2par64_whiteBlockEntity blockEntity, class_4587 poseStack, class_2350 direction, float partialTick, boolean hasBarn, class_2680 blockState, boolean hangable) {
        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        if(hangable) {
            class_2350 hangingDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);

            poseStack.method_22904(0, 0.5, 0);

            if(hangingDirection.method_10166() != class_2350.class_2351.field_11052){
                if(hangingDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangingDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                }else{
                    if(hangingDirection == class_2350.field_11034){
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    }else{
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }

            poseStack.method_22904(0, -0.35, 0);
        }

        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0.0F, -0.5F);
        if(hangable){
            Optional<class_2680> supportingStructure = blockEntity.getSupportingStructure();
            if(supportingStructure.isPresent()){
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, supportingStructure.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else{
                poseStack.method_22904(0.0, 0.19, 0.0);
            }
        }

        float[] panPosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(panPosition[0],panPosition[1],panPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTick));
        poseStack.method_46416(-panPosition[0],-panPosition[1],-panPosition[2]);

        // The tilt comes after the pan, matching renderModel, so the final matrix equals the frame
        // in which the tilt model was drawn.
        float[] tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltPosition[0],tiltPosition[1],tiltPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTick));
        poseStack.method_46416(-tiltPosition[0],-tiltPosition[1],-tiltPosition[2]);

    }
}
