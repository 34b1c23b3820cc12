/*
 * Draws a moving-head fixture for a2x2par64_greenBlockEntity in three layers (a static model, a
 * pan model and a tilt model) and queues light-beam quads at four anchor points on its face.
 * renderModel builds the pose stack step by step: centre on the block, optional hanging
 * adjustments, a yaw from the facing, support offsets, then pan and tilt rotations blended between
 * the previous and current tick, drawing each model once its transform is complete.
 * beforeRenderBeam registers a LazyRenderers callback that later replays the same transform chain
 * through preparePoseStack for each anchor, so both chains must apply identical steps or the beams
 * drift off the model. The three baked models are cached on the renderer on first use.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_greenBlockEntity;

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

public class a2x2par64_greenRenderer extends FixtureRenderer<a2x2par64_greenBlockEntity> {

    /**
     * Baked models filled lazily on the first renderModel call and reused afterwards; they come
     * from the fixture of whichever block entity is rendered first and are not refreshed once
     * non-null.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_greenRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(a2x2par64_greenBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each cache is filled only while null, so the platform lookup happens once per renderer
        // rather than once per frame.
        if(this.cachedStaticModel == null) cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if(this.cachedPanModel == null) cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if(this.cachedTiltModel == null) cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        // Moves to the horizontal centre of the block so the following rotations pivot about its
        // vertical centre line; the matching -0.5 translation further down restores the corner
        // origin.
        poseStack.method_46416(0.5f, 0.00f, 0.5f);
        // A hanging fixture is lifted by 0.5, turned by 90 or -90 degrees according to
        // HANG_DIRECTION, then lowered by 0.35, a net rise of 0.15 before the facing rotation.
        if (isHanging) {
            class_2350 direction = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0.00, 0.5, 0);
            // No hang rotation is applied when the hang direction's axis is field_11052; on each
            // of the other two axes the direction picks one of two 90-degree rotations.
            if (direction.method_10166() != class_2350.class_2351.field_11052) {
                if (direction.method_10166() == class_2350.class_2351.field_11051) {
                    if (direction == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (direction == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }

            poseStack.method_22904(0.00, -0.35, 0);
        }
        // The yaw uses the facing's own method_10144 angle on the field_11048 axis, and the angle
        // of its method_10153 on any other axis.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5f, 0.00f, -0.5f);
        // Hanging fixtures are then offset by the fixture's transforms for the supporting block,
        // which must return at least three values, or by a fixed 0.19 upward when no support is
        // present.
        if (isHanging) {
            Optional<class_2680> supportState = blockEntity.getSupportingStructure();
            if (supportState.isPresent()) {
                float[] translations = blockEntity.getFixture().getTransforms(blockState, supportState.get());
                poseStack.method_46416(translations[0], translations[1], translations[2]);
            } else {
                poseStack.method_22904(0.00, 0.19, 0);
            }
        }

        // The static model is drawn before any pan or tilt so it stays put, while each later model
        // inherits every rotation applied above it.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        float[] pan = blockEntity.getFixture().getPanRotationPosition();
        // Translating to the pan pivot, rotating, and translating back makes the rotation turn
        // about that pivot instead of the current origin.
        poseStack.method_46416(pan[0], pan[1], pan[2]);
        int prevPan = blockEntity.getPrevPan();
        int fullPan = blockEntity.getPan();
        // Blends the last two ticks for smooth motion, e.g. prevPan 10, pan 20 and partialTicks
        // 0.25 give 10 + 10 × 0.25 = 12.5 degrees.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees((prevPan + ((fullPan - prevPan) * partialTicks))));
        poseStack.method_46416(-pan[0], -pan[1], -pan[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        // Tilt is applied on top of pan, so the tilt model follows the pan rotation and then tips
        // about its own pivot, using the same tick blend.
        float tiltX[] = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltX[0], tiltX[1], tiltX[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int fullTilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees((prevTilt + ((fullTilt - prevTilt) * partialTicks))));
        poseStack.method_46416(-tiltX[0], -tiltX[1], -tiltX[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    @Override
    public void beforeRenderBeam(a2x2par64_greenBlockEntity blockEntity, class_4587 poseStack, final class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // With no current intensity nothing is queued, so a dark fixture emits no beam quads this
        // frame.
        if(blockEntity.getIntensity() <= 0) return;

        // The lazy renderer runs later with its own buffer source, pose stack and
        // activeRenderInfo, while capturing blockEntity, facing, blockstate and the flags from
        // this call.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 activeRenderInfo, float partialTicks) {
                // Intensity is blended again at render time and copied into alpha; the divide and
                // multiply by 255 cancel, so an intensity of 150.7 gives a = 150 after truncation.
                float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;
                int colour = blockEntity.getColour();
                // Splits a packed 0xRRGGBB colour: 0x33CC66 gives r 51, g 204, b 102, and any bits
                // above the low 24 are ignored.
                int r = (colour >> 16) & 0xFF;
                int g = (colour >> 8) & 0xFF;
                int b = colour & 0xFF;
                int a = (int) (intensity / 255f * 255f);

                // The block position minus activeRenderInfo.method_19326() is the offset the pose
                // stack is moved by before the fixture transforms, placing the beams relative to
                // that point.
                class_243 center = class_243.method_24954(blockEntity.method_11016()).method_1020(activeRenderInfo.method_19326());

                class_4588 beamBufferBuilder = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                // Offsets applied after the full pan and tilt transform, so they lie in the
                // fixture's rotated local frame; one square is emitted per entry.
                float[][] anchorPositions = {
                        {0.56f, 1.43f, 0.201f}, // Left-Upper
                        {-0.56f, 1.43f, 0.201f}, // Right-Upper
                        {0.56f, 0.43f, 0.201f}, // Left-Lower
                        {-0.56f, 0.43f, 0.201f} // Right-Lower
                };

                for (float[] pos : anchorPositions) {
                    // Each anchor gets its own push and pop so its translations and the fixture
                    // transform don't pile up into the next anchor.
                    poseStack.method_22903();
                    poseStack.method_22904(center.field_1352, center.field_1351, center.field_1350);

                    // Replays renderModel's transforms without drawing, so the quads sit on the
                    // rotated head; a change to either chain has to be made in the other too.
                    a2x2par64_greenRenderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTicks, isFlipped, blockstate, isHanging);

                    poseStack.method_46416(pos[0], pos[1], pos[2]);

                    Matrix4f pose = poseStack.method_23760().method_23761();
                    Matrix3f normal = poseStack.method_23760().method_23762();

                    // Four corners at ±0.1875 in the local x-y plane form a 0.375-wide square at z
                    // 0, emitted in this winding order with one shared colour and alpha.
                    a2x2par64_greenRenderer.this.addVertex(beamBufferBuilder, pose, normal, r, g, b, a, -0.1875f, 0.1875f, 0);
                    a2x2par64_greenRenderer.this.addVertex(beamBufferBuilder, pose, normal, r, g, b, a, 0.1875f, 0.1875f, 0);
                    a2x2par64_greenRenderer.this.addVertex(beamBufferBuilder, pose, normal, r, g, b, a, 0.1875f, -0.1875f, 0);
                    a2x2par64_greenRenderer.this.addVertex(beamBufferBuilder, pose, normal, r, g, b, a, -0.1875f, -0.1875f, 0);

                    poseStack.method_22909();
                }
            }

            @Override
            public class_243 getPos(float partialTicks) {
                // The position reported for this lazy render ignores partialTicks and is derived
                // from the block position alone.
                return blockEntity.method_11016().method_46558();
            }

        });
    }

    @Override
    public void preparePoseStack(a2x2par64_greenBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
        poseStack.method_46416(0.5f, 0.00f, 0.5f);
        if (isHanging) {
            class_2350 direction = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0.00, 0.5, 0);
            if (direction.method_10166() != class_2350.class_2351.field_11052) {
                if (direction.method_10166() == class_2350.class_2351.field_11051) {
                    if (direction == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (direction == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            poseStack.method_22904(0.00, -0.35, 0);
        }
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }
        poseStack.method_46416(-0.5f, 0.00f, -0.5f);
        if (isHanging) {
            Optional<class_2680> supportState = blockEntity.getSupportingStructure();
            if (supportState.isPresent()) {
                float[] translations = blockEntity.getFixture().getTransforms(blockState, supportState.get());
                poseStack.method_46416(translations[0], translations[1], translations[2]);
            } else {
                poseStack.method_22904(0.00, 0.19, 0);
            }
        }
        // Pan and tilt use the same pivots and the same blend of previous and current angles as
        // renderModel.
        float[] pan = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pan[0], pan[1], pan[2]);
        int prevPan = blockEntity.getPrevPan();
        int fullPan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees((prevPan + ((fullPan - prevPan) * partialTicks))));
        poseStack.method_46416(-pan[0], -pan[1], -pan[2]);
        float tiltX[] = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltX[0], tiltX[1], tiltX[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int fullTilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees((prevTilt + ((fullTilt - prevTilt) * partialTicks))));
        poseStack.method_46416(-tiltX[0], -tiltX[1], -tiltX[2]);
    }

}
