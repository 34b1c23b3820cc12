/*
 * Draws a hanging or standing scroller fixture in three stacked parts, and queues a glowing beam
 * face for each of eight cells on its front while it is lit. renderModel builds the fixture's
 * transform on the pose stack: block-centre rotation, hang offset, then a pan rotation about one
 * pivot and a tilt rotation about another, drawing the static, pan and tilt models in turn.
 * beforeRenderBeam registers a deferred renderer only when intensity is above zero. That renderer
 * rebuilds the same transform through preparePoseStack for each cell, so the beam quads land on
 * the tilted head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.verticalscrollerBlockEntity;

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

public class verticalscrollerRenderer extends FixtureRenderer<verticalscrollerBlockEntity> {

    /**
     * Baked models are looked up lazily on the first renderModel call, from that block entity's
     * fixture, and then reused for every block entity this renderer draws.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public verticalscrollerRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(verticalscrollerBlockEntity blockEntity, class_4587 poseStack, class_4588 buffer, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each null check runs at most once per model, so later frames skip the lookup.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // Translate to block center
        poseStack.method_46416(0.5f, 0, 0.5f);
        // Hanging fixtures are raised to mid-block and turned so they hang off their support.
        // Directions on one axis need no turn; each other direction turns 90 degrees one way or
        // the other, then the fixture drops by 0.35.
        if (isHanging) {
            var hangingDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            // Move up to the middle of the block
            poseStack.method_22904(0, 0.5, 0);
            if (hangingDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangingDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangingDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90f));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90f));
                    }
                } else {
                    if (hangingDirection == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90f));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90f));
                    }
                }
            }
            // Offset based on hang distance
            poseStack.method_22904(0, -0.35, 0);
        }
        // The block-centre translate before this and the back-translate after it make the facing
        // rotation pivot about the block's vertical centre line instead of its corner.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5f, 0, -0.5f);

        // Hang offsets are applied after the facing rotation, so they are in the fixture's own
        // rotated frame.
        if (isHanging) {
            Optional<class_2680> structure = blockEntity.getSupportingStructure();
            if (structure.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, structure.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]); // Adjust to fixture offset
            } else {
                // With no supporting structure found, a fixed 0.19 upward shift stands in for the
                // fixture's computed transform.
                poseStack.method_22904(0, 0.19, 0);
            }
        }
        // Drawing order matters: the static body gets no pan or tilt, the pan model gets only pan,
        // and the tilt model gets pan and tilt because the tilt rotation is stacked on the already
        // panned pose.
        minecraftRenderModel(poseStack, buffer, blockState, cachedStaticModel, packedLight, packedOverlay);
        // Translating to the pivot, rotating, and translating back turns the pan part about that
        // pivot rather than about the origin.
        var staticModelTranslation = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(staticModelTranslation[0], staticModelTranslation[1], staticModelTranslation[2]);
        var prevPan = blockEntity.getPrevPan();
        // Pan is interpolated between ticks, e.g. prevPan 10, pan 30, partialTicks 0.25 gives 10 +
        // 20 × 0.25 = 15 degrees.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (blockEntity.getPan() - prevPan) * partialTicks));
        poseStack.method_46416(-staticModelTranslation[0], -staticModelTranslation[1], -staticModelTranslation[2]);
        minecraftRenderModel(poseStack, buffer, blockState, cachedPanModel, packedLight, packedOverlay);
        // Tilt uses its own pivot and is interpolated the same way, e.g. prevTilt 0, tilt 40,
        // partialTicks 0.5 gives 20 degrees.
        var tiltModelTranslation = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltModelTranslation[0], tiltModelTranslation[1], tiltModelTranslation[2]);
        var prevTilt = blockEntity.getPrevTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (blockEntity.getTilt() - prevTilt) * partialTicks));
        poseStack.method_46416(-tiltModelTranslation[0], -tiltModelTranslation[1], -tiltModelTranslation[2]);
        minecraftRenderModel(poseStack, buffer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * The intensity check happens now, but colour and brightness are read later, when the deferred
     * renderer runs.
     */
    @Override
    public void beforeRenderBeam(verticalscrollerBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
            if (blockEntity.getIntensity() > 0) {
            // The deferred renderer receives a camera and its own buffer source, so the quads are
            // built in camera-relative space.
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // Intensity is interpolated like pan, e.g. prev 100, current 200, partialTick
                    // 0.5 gives 150.
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;

                    // Colour is packed as 0xRRGGBB; 0xFF8040 gives red 255, green 128, blue 64.
                    int color = blockEntity.getColour();
                    int red = color >> 16 & 0xFF;
                    int green = color >> 8 & 0xFF;
                    int blue = color & 0xFF;
                    // Dividing by 255 and multiplying by 255 cancels out, so alpha is just the
                    // interpolated intensity truncated, e.g. 150.7 becomes 150.
                    int alpha = (int) (intensity / 255.0f * 255.0f);

                    // Block position minus camera position places the quads relative to the
                    // camera.
                    class_243 transformedVec = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());

                    class_4588 supplier = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Offsets of the eight beam cells within the fixture
                    float[][] multiStorlekar = {
                            {0.687F, 0.39F, 0.468F},
                            {0.687F, 0.765F, 0.468F},
                            {0.687F, 1.14F, 0.468F},
                            {0.687F, 1.515F, 0.468F},
                            {0.250F, 0.39F, 0.468F},
                            {0.250F, 0.765F, 0.468F},
                            {0.250F, 1.14F, 0.468F},
                            {0.250F, 1.515F, 0.468F}
                    };

                    // The cells sit in two columns (x 0.25 and 0.687) and four rows spaced 0.375
                    // apart, all at depth 0.468.
                    for (float[] storlek : multiStorlekar) {
                        // Push and pop around each cell give every cell a fresh transform. Without
                        // them, each cell's camera offset and fixture transform would pile onto
                        // the previous one.
                        poseStack.method_22903();
                        poseStack.method_22904(transformedVec.field_1352, transformedVec.field_1351, transformedVec.field_1350);
                        // Repeats renderModel's transform so each cell follows the fixture's
                        // current pan and tilt.
                        preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                        poseStack.method_46416(storlek[0], storlek[1], storlek[2]);

                        Matrix4f pose = poseStack.method_23760().method_23761();
                        Matrix3f normal = poseStack.method_23760().method_23762();

                        // Four corners of a square 0.1875 wide, centred on the cell offset in its
                        // local plane, wound in one direction.
                        addVertex(supplier, pose, normal, red, green, blue, alpha, -0.09375f, 0.09375f, 0);
                        addVertex(supplier, pose, normal, red, green, blue, alpha, 0.09375f, 0.09375f, 0);
                        addVertex(supplier, pose, normal, red, green, blue, alpha, 0.09375f, -0.09375f, 0);
                        addVertex(supplier, pose, normal, red, green, blue, alpha, -0.09375f, -0.09375f, 0);

                        poseStack.method_22909();
                    }
                }

                // Returns a position derived from the block entity's position, for the lazy
                // renderer list to use.
                @Override
                public class_243 getPos(float partialTick) {
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

        /**
         * Same steps as renderModel in the same order, minus the model draws. A change to one
         * needs the same change in the other, or the beams drift off the model.
         */
        @Override
        public void preparePoseStack(verticalscrollerBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
            // Translate to block center
            poseStack.method_46416(0.5f, 0, 0.5f);
            if (isHanging) {
                var hangingDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
                // Move up to the middle of the block
                poseStack.method_22904(0, 0.5, 0);
                if (hangingDirection.method_10166() != class_2350.class_2351.field_11052) {
                    if (hangingDirection.method_10166() == class_2350.class_2351.field_11051) {
                        if (hangingDirection == class_2350.field_11035) {
                            poseStack.method_22907(class_7833.field_40714.rotationDegrees(90f));
                        } else {
                            poseStack.method_22907(class_7833.field_40713.rotationDegrees(90f));
                        }
                    } else {
                        if (hangingDirection == class_2350.field_11034) {
                            poseStack.method_22907(class_7833.field_40717.rotationDegrees(90f));
                        } else {
                            poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90f));
                        }
                    }
                }
                // Offset based on hang distance
                poseStack.method_22904(0, -0.35, 0);
            }
            if (facing.method_10166() == class_2350.class_2351.field_11048) {
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
            } else {
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
            }
            poseStack.method_46416(-0.5f, 0, -0.5f);

            if (isHanging) {
                Optional<class_2680> structure = blockEntity.getSupportingStructure();
                if (structure.isPresent()) {
                    float[] transforms = blockEntity.getFixture().getTransforms(blockState, structure.get());
                    poseStack.method_46416(transforms[0], transforms[1], transforms[2]); // Adjust to fixture offset
                } else {
                    poseStack.method_22904(0, 0.19, 0);
                }
            }
            // Pan and then tilt are applied as in renderModel, so the cell offsets added
            // afterwards are in the tilted head's frame.
            var staticModelTranslation = blockEntity.getFixture().getPanRotationPosition();
            poseStack.method_46416(staticModelTranslation[0], staticModelTranslation[1], staticModelTranslation[2]);
            var prevPan = blockEntity.getPrevPan();
            poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (blockEntity.getPan() - prevPan) * partialTicks));
            poseStack.method_46416(-staticModelTranslation[0], -staticModelTranslation[1], -staticModelTranslation[2]);
            var tiltModelTranslation = blockEntity.getFixture().getTiltRotationPosition();
            poseStack.method_46416(tiltModelTranslation[0], tiltModelTranslation[1], tiltModelTranslation[2]);
            var prevTilt = blockEntity.getPrevTilt();
            // Interpolated tilt in degrees, applied about the tilt pivot before the
            // back-translate.
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (blockEntity.getTilt() - prevTilt) * partialTicks));
            poseStack.method_46416(-tiltModelTranslation[0], -tiltModelTranslation[1], -tiltModelTranslation[2]);
        }
    }
