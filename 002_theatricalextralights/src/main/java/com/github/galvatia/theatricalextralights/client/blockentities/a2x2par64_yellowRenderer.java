/*
 * Renders a yellow fixture as three stacked baked models (a static body, a pan part and a tilt
 * part), plus four square light beams while its intensity is above zero. renderModel loads the
 * three models into fields on its first call, places the fixture for its hang direction, facing
 * and supporting structure, then draws each part after adding the pan rotation and then the tilt
 * rotation, so the tilt part carries both. beforeRenderBeam queues a deferred renderer that
 * rebuilds the same placement through preparePoseStack for each beam origin, so the two placement
 * sequences must stay in step.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_yellowBlockEntity;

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

public class a2x2par64_yellowRenderer extends FixtureRenderer<a2x2par64_yellowBlockEntity> {
    /**
     * The models are cached on the renderer instance, not per block entity, so every block entity
     * drawn by this renderer uses the models of whichever fixture rendered first; they stay null
     * until the first renderModel call.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_yellowRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(a2x2par64_yellowBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each model is fetched only while its field is null, so the lookup runs once and later
        // frames reuse the cached result.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }
        // This half-block offset and the negative one after the facing rotation bracket the hang
        // and facing rotations, so both turn about the block's centre column rather than its
        // corner.
        poseStack.method_46416(0.5F, 0.0F, 0.5F);
        // A hanging fixture is raised by 0.5, rotated for its hang direction, then lowered by
        // 0.35, so when the hang direction's axis is field_11052 and no rotation applies, the net
        // shift is +0.15.
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0.0D, 0.5D, 0.0D);
            // On the field_11051 axis, field_11035 rotates 90 degrees about field_40714 and the
            // other side 90 about field_40713; on the remaining axis, field_11034 gets +90 and the
            // other side -90 about field_40717.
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
        // A facing on the field_11048 axis rotates by its own method_10144 value, and any other
        // facing by the value from facing.method_10153(), always about field_40716.
        if(facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // With a supporting structure, the fixture supplies a three-part offset for this block
        // state and support; without one, a fixed 0.19 on the second axis is used instead.
        if(isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }

        // The static body is drawn before any pan or tilt rotation, so it stays still while the
        // moving parts turn.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // The pan pivot is applied, the rotation added, then the pivot undone with the negated
        // values, so the pan part turns about the fixture's pan point instead of the origin.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        final int prevPan = blockEntity.getPrevPan();
        final int pan = blockEntity.getPan();
        // Pan is interpolated between ticks: prevPan 10, pan 30 and partialTicks 0.25 give 10 + 20
        // × 0.25 = 15 degrees about field_40715.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Tilt is added on top of the pan rotation already in the pose stack, so the tilt part
        // follows the pan and then turns about field_40714 around its own pivot, with the same
        // interpolation as pan.
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        final int prevTilt = blockEntity.getPrevTilt();
        final int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    @Override
    public void beforeRenderBeam(a2x2par64_yellowBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Intensity is checked when queuing, so a fixture at zero queues nothing this frame; the
        // queued renderer reads intensity again and interpolates it, e.g. previous 100 and current
        // 200 at partialTick 0.5 give 150.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    // Colour is packed as 0xRRGGBB, so 0xFFCC00 splits into red 255, green 204 and
                    // blue 0.
                    int color = blockEntity.getColour();
                    int red = (color >> 16) & 0xFF;
                    int green = (color >> 8) & 0xFF;
                    int blue = color & 0xFF;
                    // Alpha maps intensity on a 0–255 scale onto 0–255 and truncates to an int, so
                    // intensity 255 gives alpha 255 and intensity 0 gives 0.
                    int alpha = (int) ((intensity / 255F) * 255);
                    // The offset is the block position minus the camera position, so each beam is
                    // placed relative to the camera.
                    class_243 offset = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    class_4588 buffer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Define beam origin points for the 4 different beams
                    float[][] beamOrigins = {
                            {0.56F, 1.43F, 0.201F},  // Top
                            {-0.56F, 1.43F, 0.201F}, // Top
                            {0.56F, 0.43F, 0.201F},  // Bottom
                            {-0.56F, 0.43F, 0.201F}  // Bottom
                    };

                    // Each origin is drawn inside its own method_22903/method_22909 pair, so the
                    // camera offset, fixture placement and origin shift are rebuilt per beam and
                    // never build up across the four beams.
                    for (float[] origin : beamOrigins) {
                        poseStack.method_22903();
                        poseStack.method_22904(offset.field_1352, offset.field_1351, offset.field_1350);
                        // Calling preparePoseStack with this call's partialTick puts the beams at
                        // the pan and tilt the model shows in the same frame.
                        preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                        poseStack.method_46416(origin[0], origin[1], origin[2]);

                        // Render the beam
                        Matrix4f matrix = poseStack.method_23760().method_23761();
                        Matrix3f normalsMatrix = poseStack.method_23760().method_23762();

                        // The four corners at ±0.1875 form one 0.375-wide square in the local
                        // plane at z 0, and all of them share the same colour and alpha.
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha, -0.1875F,  0.1875F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha,  0.1875F,  0.1875F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha,  0.1875F, -0.1875F, 0.0F);
                        addVertex(buffer, matrix, normalsMatrix, red, green, blue, alpha, -0.1875F, -0.1875F, 0.0F);

                        poseStack.method_22909();
                    }
                }

                @Override
                public class_243 getPos(float partialTick) {
                    // The queued renderer reports its position from the block position through
                    // method_46558.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }
    /**
     * Repeats renderModel's placement steps without drawing, ending after pan and tilt, so beam
     * origins added afterwards sit in the tilt part's frame; any change to one sequence needs the
     * same change in the other.
     */
    @Override
    public void preparePoseStack(a2x2par64_yellowBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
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
