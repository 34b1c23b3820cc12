/*
 * Draws a hanging or standing fixture as three baked models (static base, pan section, tilt head)
 * and, while it is lit, queues a deferred beam quad and lens glow. renderModel and
 * preparePoseStack build the same chain of pose transforms: centre, hang reorientation, facing
 * yaw, support offset, then pan and tilt about their pivots. The beam path relies on
 * preparePoseStack reproducing that chain exactly, so that the beam sits on the tilt head. Any
 * change to one chain must be mirrored in the other. Pan, tilt and intensity are each blended
 * between the previous and current tick by the partial tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.BlinderwarmBlockEntity;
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

public class BlinderwarmRenderer extends FixtureRenderer<BlinderwarmBlockEntity> {

    /**
     * Baked models are filled on the first renderModel call and never reset, so every block entity
     * this renderer draws reuses the models baked from the first fixture it saw.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public BlinderwarmRenderer(class_5614.class_5615 context) {
        super(context);
    }

    /**
     * Each model is drawn with the pose as it stands at that moment, so the tilt model inherits
     * both the pan rotation and all the earlier placement transforms.
     */
    @Override
    public void renderModel(BlinderwarmBlockEntity fixture, class_4587 matrixStack, class_4588 vertexConsumer, class_2350 facing, float partialTicks, boolean flip, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(cachedStaticModel == null)
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getStaticModel());

        if(cachedPanModel == null)
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getPanModel());

        if(cachedTiltModel == null)
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(fixture.getFixture().getTiltModel());

        matrixStack.method_46416(0.5F, 0F, 0.5F);

        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            matrixStack.method_22904(0D, 0.5D, 0D);
            // A hang direction on the vertical axis needs no tilt. A horizontal one is laid on its
            // side by a quarter turn, and the sign and axis of that turn depend on which side it
            // hangs from.
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        matrixStack.method_22907(class_7833.field_40714.rotationDegrees(90F));
                    } else {
                        matrixStack.method_22907(class_7833.field_40713.rotationDegrees(90F));
                    }

                } else {
                    if (hangDirection == class_2350.field_11034) {
                        matrixStack.method_22907(class_7833.field_40717.rotationDegrees(90F));
                    } else {
                        matrixStack.method_22907(class_7833.field_40717.rotationDegrees(-90F));
                    }
                }
            }
            // Drops the model after the half-block lift above, placing it below its support.
            matrixStack.method_22904(0D, -1.44D, 0D);
        }

        // Facings on one horizontal axis use their own yaw, while the rest use their opposite's
        // yaw. This keeps the model's front pointing the right way on both axes.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            matrixStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        matrixStack.method_46416(-0.5F, 0F, -0.5F);

        // If there is no supporting structure, a fixed 0.19 lift is used in place of the fixture's
        // computed support offset.
        if(isHanging) {
            Optional<class_2680> optionalSupport = fixture.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = fixture.getFixture().getTransforms(blockState, optionalSupport.get());
                matrixStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                matrixStack.method_22904(0D, 0.19D, 0D);
            }
        }

        minecraftRenderModel(matrixStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        float[] panRotatePosition = fixture.getFixture().getPanRotationPosition();
        // Moving to the pivot, rotating and moving back turns the pan model about its pivot point
        // rather than the model origin.
        matrixStack.method_46416(panRotatePosition[0], panRotatePosition[1], panRotatePosition[2]);

        var prevPan = fixture.getPrevPan();
        var pan = fixture.getPan();
        // Linear blend between ticks; for example, prevPan 10, pan 20 and partialTicks 0.5 give a
        // 15 degree turn.
        matrixStack.method_22907(class_7833.field_40715.rotationDegrees((float) (prevPan + (pan - prevPan) * partialTicks)));
        matrixStack.method_46416(-panRotatePosition[0], -panRotatePosition[1], -panRotatePosition[2]);

        minecraftRenderModel(matrixStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        float[] tiltRotatePosition = fixture.getFixture().getTiltRotationPosition();
        // The tilt pivot is applied on top of the pan rotation, so the tilt axis turns with the
        // pan section.
        matrixStack.method_46416(tiltRotatePosition[0], tiltRotatePosition[1], tiltRotatePosition[2]);

        var prevTilt = fixture.getPrevTilt();
        var Tilt = fixture.getTilt();
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees((float) (prevTilt + (Tilt - prevTilt) * partialTicks)));
        matrixStack.method_46416(-tiltRotatePosition[0], -tiltRotatePosition[1], -tiltRotatePosition[2]);

        minecraftRenderModel(matrixStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Nothing is queued while the current intensity is 0 or less. The anonymous renderer captures
     * the block entity, state and partialTicks, and draws later from the lazy render queue.
     */
    @Override
    public void beforeRenderBeam(BlinderwarmBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 direction, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if(blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    poseStack.method_22903();
                    // The lazy render works in camera-relative space, so the block's corner
                    // position minus the camera position puts the pose where renderModel's stack
                    // would start.
                    class_243 p = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    poseStack.method_22904(p.field_1352, p.field_1351, p.field_1350);
                    BlinderwarmRenderer.this.preparePoseStack(blockEntity, poseStack, direction, partialTick, isFlipped, blockState, isHanging);

                    // ── Beam ─────────────────────────────────────────────────────
                    class_4588 vertex = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Intensity is interpolated with the partial tick of the frame that queued this render
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;
                    // Colour is packed as 0xRRGGBB; for example, 0xFF8000 gives r 255, g 128, b 0.
                    int rgb = blockEntity.getColour();
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >>  8) & 0xFF;
                    int bv =  rgb        & 0xFF;
                    // Dividing by 255 and multiplying by 255 again leaves the blended intensity
                    // truncated to an int, so 200.7 gives an alpha of 200.
                    int a  = (int)(intensity / 255f * 255f);

                    poseStack.method_22903();
                    // The offset places the beam quad at the head's lens position in the
                    // tilt-transformed model space.
                    poseStack.method_46416(0.5f, 0.68f, 0.422f);
                    Matrix4f beamMatrix = poseStack.method_23760().method_23761();
                    Matrix3f beamNormal = poseStack.method_23760().method_23762();
                    // These are half sizes: the beam is a 0.625 by 1.25 rectangle in the z = 0
                    // plane, centred on the offset above.
                    float bw = 0.3125f, bh = 0.625f;
                    addVertex(vertex, beamMatrix, beamNormal, r, g, bv, a, -bw, bh, 0);
                    addVertex(vertex, beamMatrix, beamNormal, r, g, bv, a,  bw, bh, 0);
                    addVertex(vertex, beamMatrix, beamNormal, r, g, bv, a,  bw,-bh, 0);
                    addVertex(vertex, beamMatrix, beamNormal, r, g, bv, a, -bw,-bh, 0);
                    // Popping here restores the head pose, so the lens offset below is measured
                    // from the same head transform and not from the beam's offset.
                    poseStack.method_22909();

                    // ── Lens glow ────────────────────────────────────────────────
                    class_4588 vc = bufferSource.getBuffer(LensRenderTypes.LENS);
                    poseStack.method_22903();
                    // This z is slightly less than the beam's 0.422, so the glow quad sits a
                    // little in front of or behind the beam along that axis.
                    poseStack.method_46416(0.5f, 0.68f, 0.34375f);
                    Matrix4f m  = poseStack.method_23760().method_23761();
                    // W is a half size, giving a 5 by 5 glow quad far larger than the beam. The
                    // glow uses a quarter of the beam alpha and 45 percent of each colour channel,
                    // so alpha 200 and red 255 give 50 and 114.
                    float    W  = 2.5f;
                    float    ra = 0.25f;
                    float    rc = 0.45f;
                    int      ca = (int)(a  * ra);
                    int      cr = (int)(r  * rc);
                    int      cg = (int)(g  * rc);
                    int      cb = (int)(bv * rc);
                    // The corners run around the quad with UVs from (0,0) to (1,1), mapping the
                    // whole lens texture across the square.
                    addLensVertex(vc, m, cr, cg, cb, ca, -W,  W, 0, 0, 0);
                    addLensVertex(vc, m, cr, cg, cb, ca,  W,  W, 0, 1, 0);
                    addLensVertex(vc, m, cr, cg, cb, ca,  W, -W, 0, 1, 1);
                    addLensVertex(vc, m, cr, cg, cb, ca, -W, -W, 0, 0, 1);
                    poseStack.method_22909();

                    poseStack.method_22909();
                }

                // This returns the block's centre and ignores the partial tick, because the
                // fixture itself does not move between frames.
                @Override
                public class_243 getPos(float partialTick) {
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Writes one position, colour and UV vertex and ends it. There is no normal or light, unlike
     * the beam vertices that get a normal matrix.
     */
    private static void addLensVertex(class_4588 vc, Matrix4f m,
                                      int r, int g, int b, int a,
                                      float x, float y, float z, float u, float v) {
        vc.method_22918(m, x, y, z)
                .method_1336(r, g, b, a)
                .method_22913(u, v)
                .method_1344();
    }


    /**
     * This repeats renderModel's transforms step for step without drawing, ending in the tilt
     * head's frame. The beam and glow offsets depend on it matching renderModel exactly.
     */
    @Override
    public void preparePoseStack(BlinderwarmBlockEntity blockEntity, class_4587 poseStack, class_2350 direction, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
        poseStack.method_46416(0.5F, 0F, 0.5F);

        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0D, 0.5D, 0D);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90F));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90F));
                    }

                } else {
                    if (hangDirection == class_2350.field_11034) {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90F));
                    } else {
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90F));
                    }
                }
            }
            poseStack.method_22904(0D, -1.44D, 0D);
        }

        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(direction.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0F, -0.5F);


        if(isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if(optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0D, 0.19D, 0D);
            }
        }

        // The pivot translate, rotate and translate back follows the same order as in renderModel.
        // Changing the order here alone would detach the beam from the head.
        float[] panRotatePosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(panRotatePosition[0], panRotatePosition[1], panRotatePosition[2]);

        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees((float) (prevPan + (pan - prevPan) * partialTicks)));
        poseStack.method_46416(-panRotatePosition[0], -panRotatePosition[1], -panRotatePosition[2]);

        float[] tiltRotatePosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltRotatePosition[0], tiltRotatePosition[1], tiltRotatePosition[2]);

        var prevTilt = blockEntity.getPrevTilt();
        var Tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees((float) (prevTilt + (Tilt - prevTilt) * partialTicks)));
        poseStack.method_46416(-tiltRotatePosition[0], -tiltRotatePosition[1], -tiltRotatePosition[2]);
    }
}
