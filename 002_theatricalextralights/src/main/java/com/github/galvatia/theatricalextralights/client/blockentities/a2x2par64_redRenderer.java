/*
 * Renders a fixture block entity from three baked models (static body, pan part, tilt part) and,
 * while intensity is above zero, queues a deferred pass drawing four coloured square panels.
 * renderModel stacks centring, an optional hang turn, the facing rotation, a mount offset, then
 * pan and tilt rotations about their pivots, drawing each model at its stage. preparePoseStack
 * applies the same chain without drawing, and the deferred pass calls it per panel so the panels
 * follow the tilted part. Panel colour comes from the packed RGB value and alpha from interpolated
 * intensity.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_redBlockEntity;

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

public class a2x2par64_redRenderer extends FixtureRenderer<a2x2par64_redBlockEntity> {
    /**
     * Filled on the first renderModel call and kept for the renderer's lifetime, so the first
     * block entity drawn decides which models every later one uses.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_redRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(a2x2par64_redBlockEntity blockEntity, class_4587 stack, class_4588 vertexConsumer, class_2350 direction, float partialTicks, boolean inLevel, class_2680 blockState, boolean hangable, int packedLight, int packedOverlay) {
        // Each lookup repeats only while its field is null; a non-null model is never replaced.
        if(cachedStaticModel == null){
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }

        if(cachedPanModel == null){
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }

        if(cachedTiltModel == null){
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Shifts by half a block so the rotations below pivot on the block's middle; the matching
        // negative shift after the facing rotation undoes it.
        stack.method_46416(0.5f, 0, 0.5f);
        if (hangable) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            // Hanging raises the pose 0.5, applies a quarter turn unless the hang direction is on
            // the field_11052 axis, then lowers it 0.35, leaving a net 0.15 lift.
            stack.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    // The four remaining hang directions each pick a quarter turn: field_11035 and
                    // its opposite use field_40714 and field_40713, field_11034 and its opposite
                    // use field_40717 at +90 and -90.
                    if (hangDirection == class_2350.field_11035) {
                        stack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        stack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        stack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        stack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            stack.method_22904(0, -0.35, 0);
        }

        // A facing on the field_11048 axis rotates by its own method_10144 angle; any other facing
        // uses the angle of its opposite.
        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            stack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10144()));
        } else {
            stack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10153().method_10144()));
        }
        stack.method_46416(-0.5f, 0, -0.5f);

        // These offsets apply in the rotated frame; getTransforms must return at least three
        // values, and with no supporting structure a fixed 0.19 lift stands in.
        if (hangable) {
            Optional<class_2680> mountedState = blockEntity.getSupportingStructure();
            if (mountedState.isPresent()) {
                float[] offsets = blockEntity.getFixture().getTransforms(blockState, mountedState.get());
                stack.method_46416(offsets[0], offsets[1], offsets[2]);
            } else {
                stack.method_22904(0, 0.19, 0);
            }
        }

        // Drawn before the pan and tilt rotations, so the static body never moves with them.
        minecraftRenderModel(stack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panOffset = blockEntity.getFixture().getPanRotationPosition();
        // Shift to the pan pivot, rotate, shift back, so the pan model turns about its pivot. The
        // angle interpolates between ticks, e.g. prevPan 0, pan 40, partialTicks 0.5 gives 0 + 40
        // × 0.5 = 20 degrees.
        stack.method_46416(panOffset[0], panOffset[1], panOffset[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        stack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + ((currentPan - prevPan) * partialTicks)));
        stack.method_46416(-panOffset[0], -panOffset[1], -panOffset[2]);
        minecraftRenderModel(stack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Tilt composes with the pan rotation still on the stack, so the tilt model pans and then
        // tilts about its own pivot; the order of these blocks matters.
        float[] tiltOffset = blockEntity.getFixture().getTiltRotationPosition();
        stack.method_46416(tiltOffset[0], tiltOffset[1], tiltOffset[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        stack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + ((currentTilt - prevTilt) * partialTicks)));
        stack.method_46416(-tiltOffset[0], -tiltOffset[1], -tiltOffset[2]);
        minecraftRenderModel(stack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    @Override
    public void beforeRenderBeam(a2x2par64_redBlockEntity blockEntity, class_4587 stack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 direction, float partialTicks, boolean inLevel, class_2680 blockState, boolean hangable, int packedLight, int packedOverlay) {
        // Checks only the current intensity; at 0 or below no deferred pass is queued.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 source, class_4587 stack, class_4184 camera, float delta) {
                    // Interpolated with the deferred pass's delta, e.g. previous 40, current 80,
                    // delta 0.25 gives 50.
                    float intensity = blockEntity.getPrevIntensity() + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * delta);
                    int rawColour = blockEntity.getColour();
                    // E.g. rawColour 0x3366FF gives r 51, g 102, b 255.
                    int r = (rawColour >> 16) & 0xFF;  // Red
                    int g = (rawColour >> 8) & 0xFF;   // Green
                    int b = rawColour & 0xFF;          // Blue
                    // The divide and multiply by 255 cancel to about the interpolated intensity,
                    // truncated, e.g. 50.9 becomes 50.
                    int alpha = (int) ((intensity / 255f) * 255);
                    // Block position minus camera position, the starting offset for each panel's
                    // pose.
                    class_243 camPos = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    class_4588 consumer = source.getBuffer(TheatricalRenderTypes.BEAM);
                    // Panel centres on a 2 by 2 grid: x at 0.56 or -0.56, height 1.43 or 0.43, all
                    // at 0.201 on the third coordinate.
                    for (float[] panel : new float[][] {
                            {0.56f, 1.43f, 0.201f},
                            {-0.56f, 1.43f, 0.201f},
                            {0.56f, 0.43f, 0.201f},
                            {-0.56f, 0.43f, 0.201f}
                    }) {
                        // Push here and pop at the end keep every panel starting from the same
                        // pose; without them offsets would accumulate.
                        stack.method_22903();
                        stack.method_22904(camPos.field_1352, camPos.field_1351, camPos.field_1350);
                        // Delta stands in for partialTicks, so each quad sits on the interpolated
                        // head; renderModel and preparePoseStack must keep identical transforms or
                        // the panels separate from the model.
                        preparePoseStack(blockEntity, stack, direction, delta, inLevel, blockState, hangable);
                        stack.method_46416(panel[0], panel[1], panel[2]); // Panel offset
                        Matrix4f matrix = stack.method_23760().method_23761();
                        Matrix3f normal = stack.method_23760().method_23762();

                        // Corners at ±0.1875 make a 0.375-wide square around the panel centre at
                        // depth 0, given in order around the edge.
                        addVertex(consumer, matrix, normal, r, g, b, alpha, -0.1875f, 0.1875f, 0.0f);
                        addVertex(consumer, matrix, normal, r, g, b, alpha, 0.1875f, 0.1875f, 0.0f);
                        addVertex(consumer, matrix, normal, r, g, b, alpha, 0.1875f, -0.1875f, 0.0f);
                        addVertex(consumer, matrix, normal, r, g, b, alpha, -0.1875f, -0.1875f, 0.0f);
                        stack.method_22909();
                    }
                }

                @Override
                public class_243 getPos(float delta) {
                    // Position depends only on the block's position, not on delta.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Mirrors renderModel's centring, hang, facing, mount, pan and tilt steps in order without
     * drawing or touching the cached models; the stack is left in the tilt model's frame.
     */
    @Override
    public void preparePoseStack(a2x2par64_redBlockEntity blockEntity, class_4587 stack, class_2350 direction, float partialTicks, boolean inLevel, class_2680 blockState, boolean hangable) {
        stack.method_46416(0.5f, 0, 0.5f);
        if (hangable) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            stack.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        stack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    } else {
                        stack.method_22907(class_7833.field_40713.rotationDegrees(90));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        stack.method_22907(class_7833.field_40717.rotationDegrees(90));
                    } else {
                        stack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                    }
                }
            }
            stack.method_22904(0, -0.35, 0);
        }
        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            stack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10144()));
        } else {
            stack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10153().method_10144()));
        }
        stack.method_46416(-0.5f, 0, -0.5f);
        if (hangable) {
            Optional<class_2680> mountedState = blockEntity.getSupportingStructure();
            if (mountedState.isPresent()) {
                float[] offsets = blockEntity.getFixture().getTransforms(blockState, mountedState.get());
                stack.method_46416(offsets[0], offsets[1], offsets[2]);
            } else {
                stack.method_22904(0, 0.19, 0);
            }
        }
        float[] panOffset = blockEntity.getFixture().getPanRotationPosition();
        stack.method_46416(panOffset[0], panOffset[1], panOffset[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        stack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + ((currentPan - prevPan) * partialTicks)));
        stack.method_46416(-panOffset[0], -panOffset[1], -panOffset[2]);
        float[] tiltOffset = blockEntity.getFixture().getTiltRotationPosition();
        stack.method_46416(tiltOffset[0], tiltOffset[1], tiltOffset[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        stack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + ((currentTilt - prevTilt) * partialTicks)));
        stack.method_46416(-tiltOffset[0], -tiltOffset[1], -tiltOffset[2]);
    }
}
