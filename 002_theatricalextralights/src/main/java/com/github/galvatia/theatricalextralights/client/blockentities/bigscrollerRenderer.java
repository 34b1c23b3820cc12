/*
 * Renders a scroller fixture as a static body, a pan part and a tilt part, and while lit adds
 * eighteen small square beams in a three-by-six grid. renderModel loads the three baked models
 * into fields once, places the fixture by hang direction, facing and any supporting structure,
 * then draws the parts with the pan rotation and then the tilt rotation building up, so the tilt
 * part inherits the pan. beforeRenderBeam registers a lazy renderer that rebuilds the same
 * placement for each grid origin through preparePoseStack, so both placement sequences must match
 * for the beams to line up with the drawn model.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.bigscrollerBlockEntity;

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

public class bigscrollerRenderer extends FixtureRenderer<bigscrollerBlockEntity> {
    /**
     * These fields belong to the renderer, not the block entity, so every scroller drawn by this
     * instance reuses the models loaded from the first fixture rendered; each stays null until
     * renderModel first runs.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;
    public bigscrollerRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(bigscrollerBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // The null checks make each baked-model lookup happen once; later frames skip straight to
        // drawing with the cached models.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // The +0.5 offset here and the -0.5 offset after the facing rotation make the hang and
        // facing rotations pivot on the block's centre column instead of its corner.
        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        // A hanging scroller is raised 0.5 before its hang rotation and lowered 0.35 after it;
        // with a hang direction on the field_11052 axis no rotation happens and the net shift is
        // +0.15.
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0.0D, 0.5D, 0.0D);
            // The field_11051 axis uses field_40714 for field_11035 and field_40713 otherwise,
            // each at 90 degrees; the other axis turns about field_40717 by +90 for field_11034
            // and by -90 for the opposite side.
            if(hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if(hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if(hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90F));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90F));
                    }
                } else {
                    if(hangDirection == class_2350.field_11034)
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90F));
                    else
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90F));
                }
            }
            poseStack.method_22904(0.0D, -0.35D, 0.0D);
        }
        // The turn about field_40716 uses facing's own method_10144 value on the field_11048 axis,
        // and the value from facing.method_10153() on every other axis.
        if(facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // A present supporting structure lets the fixture choose the offset from this block state
        // and support; when there is none, a fixed 0.19 on the second axis stands in.
        if(isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }

        // The body is drawn at this point, before pan and tilt are applied, so only the pan and
        // tilt parts move.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // The pivot values are applied, then the rotation, then their negation, so the pan part
        // rotates about the fixture's pan point and not about the local origin.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        // The angle is interpolated between ticks: prevPan 0, pan 90 and partialTicks 0.5 give 0 +
        // 90 × 0.5 = 45 degrees about field_40715.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // The pan rotation is still on the pose stack here, so the tilt part turns first with the
        // pan and then by its own interpolated angle about field_40714 around the tilt pivot.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    @Override
    public void beforeRenderBeam(bigscrollerBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Only a scroller with intensity above zero at queue time registers the lazy renderer, and
        // the renderer interpolates intensity again when it runs, e.g. previous 0 and current 255
        // at partialTick 0.2 give 51.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    // The colour holds red, green and blue in bits 16–23, 8–15 and 0–7, so
                    // 0x3366FF gives red 51, green 102 and blue 255.
                    int color = blockEntity.getColour();
                    int red = (color >> 16) & 0xFF;
                    int green = (color >> 8) & 0xFF;
                    int blue = color & 0xFF;
                    // Dividing by 255 and multiplying by 255 keeps intensity on the same 0–255
                    // scale; the int cast drops any fraction, so 51.0 becomes alpha 51.
                    int alpha = (int) ((intensity / 255F) * 255);
                    // Subtracting the camera position from the block position gives a
                    // camera-relative offset for placing every beam.
                    class_243 offset = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    class_4588 buffer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // The origins form three columns of six rows, with rows 0.4375 apart from
                    // -0.625 to 1.5625, all at depth 0.812, giving eighteen beams per frame.
                    float[][] beamOrigins = {
                            // Column 1 (x = 0.625)
                            {0.625F, -0.625F, 0.812F}, {0.625F, -0.1875F, 0.812F}, {0.625F, 0.25F, 0.812F},
                            {0.625F, 0.6875F, 0.812F}, {0.625F, 1.125F, 0.812F}, {0.625F, 1.5625F, 0.812F},
                            // Column 2 (x = 0.0)
                            {0.0F, -0.625F, 0.812F}, {0.0F, -0.1875F, 0.812F}, {0.0F, 0.25F, 0.812F},
                            {0.0F, 0.6875F, 0.812F}, {0.0F, 1.125F, 0.812F}, {0.0F, 1.5625F, 0.812F},
                            // Column 3 (x = -0.618)
                            {-0.618F, -0.625F, 0.812F}, {-0.618F, -0.1875F, 0.812F}, {-0.618F, 0.25F, 0.812F},
                            {-0.618F, 0.6875F, 0.812F}, {-0.618F, 1.125F, 0.812F}, {-0.618F, 1.5625F, 0.812F},
                    };

                    // A separate method_22903/method_22909 pair around each origin resets the
                    // pose, so the camera offset and fixture placement are reapplied per beam
                    // instead of adding up over the eighteen.
                    for (float[] origin : beamOrigins) {
                        poseStack.method_22903();
                        poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
                        // Passing this call's partialTick to preparePoseStack keeps the grid at
                        // the same interpolated pan and tilt the model is drawn with in this
                        // frame.
                        preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                        poseStack.method_46416(origin[0], origin[1], origin[2]);

                        // Render the beam
                        Matrix4f matrix = poseStack.method_23760().method_23761();
                        Matrix3f normalsMatrix = poseStack.method_23760().method_23762();

                        // The corners at ±0.1333 make a square about 0.267 wide, centred on the
                        // origin at local z 0, with the same colour and alpha on every vertex.
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha, -0.1333F,  0.1333F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha,  0.1333F,  0.1333F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha,  0.1333F, -0.1333F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha, -0.1333F, -0.1333F, 0.0F);

                        poseStack.method_22909();
                    }
                }

                @Override
                public class_243 getPos(float partialTick) {
                    // The queued renderer's position comes from the block position through
                    // method_46558.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }
    /**
     * Mirrors renderModel's placement without drawing and ends after the pan and tilt steps, so
     * grid origins are offset in the tilt part's frame; keep this sequence identical to
     * renderModel's or the beams drift off the model.
     */
    @Override
    public void preparePoseStack(bigscrollerBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0.0D, 0.5D, 0.0D);
            if(hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if(hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if(hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90F));
                    } else {
                        poseStack.method_22907(class_7833.field_40713.rotationDegrees(90F));
                    }
                } else {
                    if(hangDirection == class_2350.field_11034)
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(90F));
                    else
                        poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90F));
                }
            }
            poseStack.method_22904(0.0D, -0.35D, 0.0D);
        }
        if(facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        if(isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
    }
}
