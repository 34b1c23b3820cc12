/*
 * Draws a pan/tilt fixture for Blinder2x2BlockEntity in three stacked parts: static, pan and tilt.
 * While intensity is above zero, it also queues a deferred beam face and lens glow through
 * LazyRenderers. renderModel builds the pose step by step: it centres on the block, applies the
 * hang rotation, the horizontal facing and the support offset, then pans and tilts each about its
 * own pivot, drawing each part in the frame reached so far. preparePoseStack repeats the same
 * transforms without drawing, so the deferred render lands in the tilt frame; the two must stay in
 * step. Baked models are looked up once per renderer and then reused.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Blinder2x2BlockEntity;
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

public class Blinder2x2Renderer extends FixtureRenderer<Blinder2x2BlockEntity> {

    /**
     * The three baked models are filled lazily on the first renderModel call from that block
     * entity's fixture, then reused for every block entity this renderer draws.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;
    public Blinder2x2Renderer(class_5614.class_5615 ctx) { super(ctx); }

    @Override
    public void renderModel(Blinder2x2BlockEntity blockEntity, class_4587 ms, class_4588 bufferIn,
                            class_2350 facingHorizontal, float partialTicks, boolean flip, class_2680 blockState, boolean isHanging, int light, int overlay) {
        if (this.cachedStaticModel == null) {
            this.cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (this.cachedPanModel == null) {
            this.cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (this.cachedTiltModel == null) {
            this.cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Translating to the block centre here and back by -0.5 after the facing rotation makes
        // the hang and facing rotations pivot about the centre column instead of the corner.
        ms.method_46416(0.5F, 0.0F, 0.5F);
        // A hanging fixture is lifted 0.5 and turned 90 degrees toward its hang direction unless
        // that lies on the field_11052 axis, then dropped 0.66. field_11035 and field_11034 use
        // their own rotation, and their opposites use field_40713 or -90 degrees.
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            ms.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        ms.method_22907((class_7833.field_40714.rotationDegrees(90.0F)));
                    } else {
                        ms.method_22907((class_7833.field_40713.rotationDegrees(90.0F)));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        ms.method_22907((class_7833.field_40717.rotationDegrees(90.0F)));
                    } else {
                        ms.method_22907((class_7833.field_40717.rotationDegrees(-90.0F)));
                    }
                }
            }
            ms.method_22904(0, -0.66, 0);
        }

        // On the field_11048 axis the facing's own method_10144 angle is used; on the other axis
        // the opposite facing's angle is used, which swaps the two rotations there.
        if (facingHorizontal.method_10166() == class_2350.class_2351.field_11048) {
            ms.method_22907((class_7833.field_40716.rotationDegrees(facingHorizontal.method_10144())));
        } else {
            ms.method_22907((class_7833.field_40716.rotationDegrees(facingHorizontal.method_10153().method_10144())));
        }

        ms.method_46416(-0.5F, 0.0F, -0.5F);
        if (isHanging) {
            // With a supporting structure the fixture supplies an offset from getTransforms for
            // that support; without one, a fixed 0.19 lift is used.
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                ms.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                ms.method_22904(0, 0.19, 0);
            }
        }
        // The static body is drawn before any pan or tilt rotation, so it never moves with them.
        minecraftRenderModel(ms, bufferIn, blockState, this.cachedStaticModel, light, overlay);
        float[] panRotationPosition = blockEntity.getFixture().getPanRotationPosition();
        // Translating to the pivot, rotating and translating back turns the part about the
        // fixture's pan pivot rather than the current origin; the tilt rotation below stacks on
        // this frame.
        ms.method_46416(panRotationPosition[0], panRotationPosition[1], panRotationPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        // The angle is interpolated linearly between ticks: prevPan 10, pan 30 and partialTicks
        // 0.25 give 10 + 20 × 0.25 = 15 degrees.
        ms.method_22907(class_7833.field_40715.rotationDegrees(prevPan+((pan-prevPan) * partialTicks)));
        ms.method_46416(-panRotationPosition[0], -panRotationPosition[1], -panRotationPosition[2]);
        minecraftRenderModel(ms, bufferIn, blockState, this.cachedPanModel, light, overlay);
        float[] tiltRotationPosition = blockEntity.getFixture().getTiltRotationPosition();
        ms.method_46416(tiltRotationPosition[0], tiltRotationPosition[1], tiltRotationPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        // Tilt is interpolated the same way and stacks on the pan rotation, so the tilt model
        // follows both.
        ms.method_22907(class_7833.field_40714.rotationDegrees(prevTilt+((tilt-prevTilt) * partialTicks)));
        ms.method_46416(-tiltRotationPosition[0], -tiltRotationPosition[1], -tiltRotationPosition[2]);
        minecraftRenderModel(ms, bufferIn, blockState, this.cachedTiltModel, light, overlay);
    }

    @Override
    public void beforeRenderBeam(Blinder2x2BlockEntity blockEntity, class_4587 ms, class_4588 bufferIn, class_4597 buffer,
                                 class_2350 direction, float partialTicks, boolean flip, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Nothing is queued at zero or negative intensity, so a dark fixture draws no beam or
        // lens.
        if (blockEntity.getIntensity() > 0) {

            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera1, float partialTick) {
                    // 1) save transforms
                    poseStack.method_22903();

                    // 2) translate once so that (0,0,0) == block origin
                    class_243 offset = class_243.method_24954(blockEntity.method_11016())
                            .method_1020(camera1.method_19326());
                    // The block position minus the camera position makes the pose camera-relative
                    // before preparePoseStack reapplies the fixture transforms.
                    poseStack.method_22904(offset.field_1352,
                            offset.field_1351,
                            offset.field_1350);
                    preparePoseStack(blockEntity, poseStack, direction, partialTick, flip, blockState, isHanging);
                    // The beam and lens buffers come from the `bufferSource` passed to render.
                    class_4588 vertexConsumer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);
                    // The interpolation uses partialTicks captured from the enclosing
                    // beforeRenderBeam call.
                    float intensity = blockEntity.getPrevIntensity() +
                            ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks);
                    int colour = blockEntity.getColour();
                    // The colour is unpacked as 0xRRGGBB: 0xFFAA00 gives red 255, green 170 and
                    // blue 0.
                    int red = (colour >> 16) & 0xFF;
                    int green = (colour >> 8) & 0xFF;
                    int blue = colour & 0xFF;
                    // (intensity/255f)*255 reduces to the interpolated intensity truncated to an
                    // int, so 200.6 gives alpha 200.
                    int alpha = (int) ((intensity/255f) * 255);

                    // +0.42 forward of the lamp & +0.415 up
                    poseStack.method_22903();
                    poseStack.method_22904(0.5D,
                            0.414999991655349731D,
                            0.4219999909400940D);

                    Matrix4f pose      = poseStack.method_23760().method_23761();
                    Matrix3f poseNorm  = poseStack.method_23760().method_23762();

                    // four rectangle corners of the beam face
                    addVertex(vertexConsumer, pose, poseNorm, red, green, blue, alpha, -0.3125F, 0.284375F, 0.0f);
                    // The four corners lie in one z plane and form a 0.625 by 0.56875 rectangle
                    // centred on the point pushed above, listed in order around its edge.
                    addVertex(vertexConsumer, pose, poseNorm, red, green, blue, alpha,  0.3125F, 0.284375F, 0.0f);
                    addVertex(vertexConsumer, pose, poseNorm, red, green, blue, alpha,  0.3125F, -0.284375F, 0.0f);
                    addVertex(vertexConsumer, pose, poseNorm, red, green, blue, alpha, -0.3125F, -0.284375F, 0.0f);

                    // Popping the beam offset lets the lens translation below start from the tilt
                    // frame again.
                    poseStack.method_22909();
                    final var lensVc = bufferSource.getBuffer(LensRenderTypes.LENS);
                    poseStack.method_22903();

                    poseStack.method_46416(
                            0.5f, 0.415f, 0.4f
                    );

                    Matrix4f lensPose   = poseStack.method_23760().method_23761();
                    float a = 0.45f;        // alpha multiplier
                    float r = 0.45f;        // colour multiplier
                    // Lens colour and alpha are scaled by 0.45 and truncated: alpha 200 and red
                    // 255 give A 90 and R 114.
                    int A = (int)(alpha * a);
                    int R = (int)(red * r);
                    int G = (int)(green * r);
                    int B = (int)(blue * r);

                    float rEmis = 1.5f;
                    // Draw in blocks (here: 3×3 units square, i.e. ±1.5 in X/Y)
                    addLensVertex(lensVc, lensPose, R, G, B, A, -rEmis, rEmis, 0f, 0.0f, 0.0f);
                    // The lens quad spans ±1.5 in X and Y, with texture corners 0 to 1 in the same
                    // order as the positions, so the whole lens texture covers it.
                    addLensVertex(lensVc, lensPose, R, G, B, A,  rEmis, rEmis, 0f, 1.0f, 0.0f);
                    addLensVertex(lensVc, lensPose, R, G, B, A,  rEmis, -rEmis, 0f, 1.0f, 1.0f);
                    addLensVertex(lensVc, lensPose, R, G, B, A, -rEmis, -rEmis, 0f, 0.0f, 1.0f);
                    // The two pops balance the lens push and the outer push at the start of
                    // render, leaving the caller's stack as it was.
                    poseStack.method_22909();
                    poseStack.method_22909();
                }
                @Override
                public class_243 getPos(float v) {
                    // Supplies the position passed to LazyRenderers with this deferred render,
                    // taken from the block position via method_46558; the float argument is
                    // unused.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    private static void addLensVertex(class_4588 vc,
                                      Matrix4f pose,
                                      int r, int g, int b, int a,
                                      float x, float y, float z,
                                      float u, float v) {
        // Emits one lens vertex: a position transformed by pose, a 0-255 colour and texture
        // coordinates, then it ends the vertex.
        vc.method_22918(pose, x, y, z)          // position
                .method_1336(r, g, b, a)       // RGBA (0-255)
                .method_22913(u, v)            // tex-coords
                .method_1344();               // next vertex
    }

    @Override
    public void preparePoseStack(Blinder2x2BlockEntity blockEntity,
                                 class_4587 ms,
                                 class_2350 facingHorizontal,
                                 float partialTicks,
                                 boolean flip,
                                 class_2680 blockState,
                                 boolean isHanging) {

        // The same transform sequence as renderModel without the three model draws, ending in the
        // tilt frame; any change to renderModel's transforms must be copied here, or the beam and
        // lens will drift from the lamp.
        ms.method_46416(0.5F, 0.0F, 0.5F);
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            ms.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        ms.method_22907((class_7833.field_40714.rotationDegrees(90.0F)));
                    } else {
                        ms.method_22907((class_7833.field_40713.rotationDegrees(90.0F)));
                    }
                } else {
                    if (hangDirection == class_2350.field_11034) {
                        ms.method_22907((class_7833.field_40717.rotationDegrees(90.0F)));
                    } else {
                        ms.method_22907((class_7833.field_40717.rotationDegrees(-90.0F)));
                    }
                }
            }
            ms.method_22904(0, -0.66, 0);
        }

        if (facingHorizontal.method_10166() == class_2350.class_2351.field_11048) {
            ms.method_22907((class_7833.field_40716.rotationDegrees(facingHorizontal.method_10144())));
        } else {
            ms.method_22907((class_7833.field_40716.rotationDegrees(facingHorizontal.method_10153().method_10144())));
        }

        ms.method_46416(-0.5F, 0.0F, -0.5F);
        if (isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                ms.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                ms.method_22904(0, 0.19, 0);
            }
        }
        float[] panRotationPosition = blockEntity.getFixture().getPanRotationPosition();
        ms.method_46416(panRotationPosition[0], panRotationPosition[1], panRotationPosition[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        ms.method_22907(class_7833.field_40715.rotationDegrees(prevPan+((pan-prevPan) * partialTicks)));
        ms.method_46416(-panRotationPosition[0], -panRotationPosition[1], -panRotationPosition[2]);
        float[] tiltRotationPosition = blockEntity.getFixture().getTiltRotationPosition();
        ms.method_46416(tiltRotationPosition[0], tiltRotationPosition[1], tiltRotationPosition[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        ms.method_22907(class_7833.field_40714.rotationDegrees(prevTilt+((tilt-prevTilt) * partialTicks)));
        ms.method_46416(-tiltRotationPosition[0], -tiltRotationPosition[1], -tiltRotationPosition[2]);
    }

}
