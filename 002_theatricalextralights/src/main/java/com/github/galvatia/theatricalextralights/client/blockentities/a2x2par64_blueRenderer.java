/*
 * Draws a 2x2 lamp fixture as static, pan and tilt baked models. While its intensity is above
 * zero, it also queues a lazy render that draws one coloured square beam quad per lamp.
 * renderModel and preparePoseStack run the same pose-stack transform sequence, with the first
 * drawing models between steps. The lazy render replays preparePoseStack for each of the four
 * lamps inside its own push/pop, then offsets to that lamp. Models are cached on first use and
 * shared by every block entity this renderer draws; beam colour comes from getColour and beam
 * alpha from interpolated intensity.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_blueBlockEntity;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;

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

public class a2x2par64_blueRenderer extends FixtureRenderer<a2x2par64_blueBlockEntity> {
    /**
     * Baked models filled lazily in renderModel and reused for every later call on this renderer
     * instance.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_blueRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(a2x2par64_blueBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 facing,
                              float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {

        // Fetched only while null, so the first block entity rendered decides the models for all
        // others drawn by this renderer.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Centres on x/z so the hang and facing rotations turn about the block's middle; the later
        // -0.5 translation undoes it.
        poseStack.method_46416(0.5F, 0.0F, 0.5F);

        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);

            // Raises the pivot 0.5 for the hang rotation but lowers it only 0.35 afterwards,
            // leaving a net 0.15 shift in the rotated frame for hanging fixtures.
            poseStack.method_22904(0, 0.5, 0);
            // On axis field_11052 there is no turn; on axis field_11051, field_11035 turns 90
            // about field_40714 and the other 90 about field_40713; otherwise field_11034 turns
            // +90 and the other -90 about field_40717.
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            poseStack.method_22904(0, -0.35, 0);
        }

        // Facings on axis field_11048 use their own method_10144 angle, all others the angle of
        // their method_10153 direction, both about field_40716.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }


        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // Hanging fixtures take the getTransforms offset when a supporting structure is present,
        // otherwise a 0.19 lift.
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();

            if (optionalSupport.isPresent()) {
                var modelTransformations = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(modelTransformations[0], modelTransformations[1], modelTransformations[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }


        // The static model is drawn before pan and tilt, so those rotations never move it.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panRotation = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(panRotation[0], panRotation[1], panRotation[2]);
        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        // Interpolated pan angle about the pan pivot; prevPan 0, pan 40 and partialTicks 0.5 give
        // 20 degrees.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-panRotation[0], -panRotation[1], -panRotation[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        // Tilt is added on top of the pan transform without a pop, so the tilt model carries both
        // rotations.
        float[] tiltRotation = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltRotation[0], tiltRotation[1], tiltRotation[2]);
        var prevTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tiltRotation[0], -tiltRotation[1], -tiltRotation[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    @Override
    public void beforeRenderBeam(a2x2par64_blueBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing,
                                    float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Checked once when this hook runs; zero or lower intensity queues no beam.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {

                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // Intensity is interpolated with this render call's partialTick; prevIntensity
                    // 100, intensity 200 and partialTick 0.5 give 150.
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    int color = blockEntity.getColour();
                    // Splits the packed colour into 8-bit channels, so 0x3366FF gives r 51, g 102,
                    // b 255.
                    int r = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int b = color & 0xFF;
                    // Alpha is the interpolated intensity truncated to an int, since dividing by
                    // 255 and multiplying by 255 cancel; 127.6 gives 127.
                    int a = (int) ((intensity / 255.0f) * 255.0f);

                    // projectedView, built from the block position and camera.method_19326(), is
                    // the first translation of each lamp's push, so every lamp starts from the
                    // same offset.
                    class_243 projectedView = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());

                    // All four quads go into the one buffer obtained for
                    // TheatricalRenderTypes.BEAM.
                    class_4588 beamConsumer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // One beam quad per lamp of the 2x2 fixture
                    float[][] beamPositions = {
                            {0.56F, 1.43F, 0.201F},
                            {-0.56F, 1.43F, 0.201F},
                            {0.56F, 0.43F, 0.201F},
                            {-0.56F, 0.43F, 0.201F}
                    };

                    // Each lamp gets its own push/pop, so one lamp's offset never carries over to
                    // the next.
                    for (float[] pos : beamPositions) {
                        poseStack.method_22903();
                        poseStack.method_22904(projectedView.field_1352, projectedView.field_1351, projectedView.field_1350);
                        // Rebuilds the full fixture transform for each lamp using this call's
                        // partialTick, so the beams follow the interpolated pan and tilt.
                        preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                        // The lamp offset is applied in the frame left after tilt: x is ±0.56, y
                        // is 1.43 for the upper pair and 0.43 for the lower, and z is 0.201.
                        poseStack.method_46416(pos[0], pos[1], pos[2]);

                        // The pose and normal matrices are read only after every transform, so the
                        // quad corners below are given in the lamp's local frame.
                        Matrix4f matrix = poseStack.method_23760().method_23761();
                        Matrix3f normal = poseStack.method_23760().method_23762();

                        // Four corners of a 0.375-wide square centred on the lamp point in its
                        // local z = 0 plane, emitted in order around the edge: (-,+), (+,+),
                        // (+,-), (-,-).
                        addVertex(beamConsumer, matrix, normal, r, g, b, a, -0.1875F, 0.1875F, 0);
                        addVertex(beamConsumer, matrix, normal, r, g, b, a, 0.1875F, 0.1875F, 0);
                        addVertex(beamConsumer, matrix, normal, r, g, b, a, 0.1875F, -0.1875F, 0);
                        addVertex(beamConsumer, matrix, normal, r, g, b, a, -0.1875F, -0.1875F, 0);

                        // Restores the stack to its state before this lamp's push.
                        poseStack.method_22909();
                    }

                }

                @Override
                public class_243 getPos(float partialTick) {
                    // The position reported for this lazy render is
                    // blockEntity.method_11016().method_46558().
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Mirrors renderModel's transform sequence, including the -0.35 hang drop, without drawing;
     * the beam quads depend on it matching the drawn model.
     */
    @Override
    public void preparePoseStack(a2x2par64_blueBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
        poseStack.method_46416(0.5F, 0.0F, 0.5F);

        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);

            poseStack.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            // Same 0.5 up, 0.35 down pair as in renderModel; changing only one of them would shift
            // the beams away from the lamps.
            poseStack.method_22904(0, -0.35, 0);
        }

        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }


        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // Same hanging offset as renderModel: getTransforms with a support, else 0.19.
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();

            if (optionalSupport.isPresent()) {
                var modelTransformations = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(modelTransformations[0], modelTransformations[1], modelTransformations[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }


        // Pan then tilt, each about its pivot, leaving the stack in the tilt frame that the
        // per-lamp offsets are measured from.
        float[] panRotation = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(panRotation[0], panRotation[1], panRotation[2]);
        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-panRotation[0], -panRotation[1], -panRotation[2]);
        float[] tiltRotation = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltRotation[0], tiltRotation[1], tiltRotation[2]);
        var prevTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tiltRotation[0], -tiltRotation[1], -tiltRotation[2]);
    }

}
