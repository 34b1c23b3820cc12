/*
 * Draws a fixture built from three baked models (static body, pan part, tilt part) and queues four
 * square beam faces laid out two by two in front of it. renderModel fills its model caches on
 * first use and positions the pose stack for hanging and facing. It then draws the static part and
 * stacks the pan and tilt rotations, so the tilt part carries both. preparePoseStack replays the
 * same transform sequence without drawing, and the deferred beam renderer calls it for each face
 * so the beams follow the moving head. The two sequences must stay identical for the beams to line
 * up.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_magentaBlockEntity;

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

/**
 * Renderer for a2x2par64_magentaBlockEntity whose only own state is the three model caches below.
 */
public class a2x2par64_magentaRenderer extends FixtureRenderer<a2x2par64_magentaBlockEntity> {

    /**
     * Filled on the first renderModel call and reused afterwards, so models from the first block
     * entity rendered serve every later one; this relies on each entity's fixture returning the
     * same models.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public a2x2par64_magentaRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(a2x2par64_magentaBlockEntity blockEntity, class_4587 poseStack,
                            class_4588 vertexConsumer, class_2350 facing, float partialTicks, boolean isFlipped,
                            class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {
        // Each cache is checked on its own and filled only while null, so a null from
        // getBakedModel is simply looked up again on the next call.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Moves to the horizontal centre of the block so the hang and facing rotations pivot
        // there; the matching negative shift after the facing rotation undoes it.
        poseStack.method_46416(0.5F, 0F, 0.5F);

        // A hanging fixture is raised half a block, tipped by the hang direction, then dropped
        // 0.35 in the tipped frame, so the tip pivots half a block up.
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0D, 0.5D, 0D);
            // Directions on axis field_11052 get no tip; on axis field_11051, field_11035 turns
            // +90 about field_40714 and the other turns +90 about field_40713; on the remaining
            // axis, field_11034 turns +90 and the other -90 about field_40717.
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
            poseStack.method_22904(0D, -0.35D, 0D);
        }
        // The turn about field_40716 uses method_10144 of the facing itself when it lies on axis
        // field_11048, and method_10144 of facing.method_10153() on the other axes.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees((facing.method_10144())));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        // Undoes the centring shift; the support offset that follows is applied in the already
        // rotated frame.
        poseStack.method_46416(-0.5F, 0F, -0.5F);
        // With a supporting block, getTransforms supplies an x, y, z offset and must return at
        // least three values; with no support, a fixed 0.19 lift is used.
        if (isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0D, 0.19D, 0D);
            }
        }

        // The static model is drawn before any pan or tilt rotation, so it stays still while the
        // head moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        // Pan pivots at getPanRotationPosition: shift there, rotate, shift back; the rotation
        // stays on the stack, so both the pan model and the later tilt model carry it.
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        {
            int prevPan = blockEntity.getPrevPan();
            int pan = blockEntity.getPan();
            // The angle blends between ticks: prevPan 10, pan 30, partialTicks 0.25 gives 10 + 20
            // * 0.25 = 15 degrees about field_40715.
            poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        }
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        // Tilt pivots at getTiltRotationPosition about field_40714, layered on the pan rotation,
        // so only the tilt model receives both turns.
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        {
            int prevTilt = blockEntity.getPrevTilt();
            int tilt = blockEntity.getTilt();
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        }
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    @Override
    public void beforeRenderBeam(a2x2par64_magentaBlockEntity blockEntity, class_4587 poseStack,
                                 class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing,
                                 float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging,
                                 int packedLight, int packedOverlay) {
        // Beam faces are queued only while the current intensity is above zero; the deferred
        // render then blends from the previous intensity, so a fixture rising from 0 fades in.
        if (blockEntity.getIntensity() > 0) {
            // The anonymous renderer captures blockEntity, facing, blockState, isHanging and
            // isFlipped from this call, and its render method uses the buffer source, pose stack
            // and camera it is given rather than the ones passed here.
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera,
                                   float partialTick) {
                    float intensity = blockEntity.getPrevIntensity()
                            + ((blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick);
                    // Colour is read as 0xRRGGBB: 0xFF8000 gives r 255, g 128, b 0, and bits above
                    // the low 24 are ignored.
                    int color = blockEntity.getColour();
                    int r = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int b = (color) & 0xFF;
                    // Dividing by 255 and multiplying by 255 leaves the interpolated intensity
                    // truncated to int: halfway from 100 to 200 gives an alpha near 150.
                    int a = (int) ((intensity / 255F) * 255F);

                    // offsetPos combines the block position with camera.method_19326() and is
                    // applied first for each face, ahead of the fixture transforms.
                    class_243 offsetPos = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    class_4588 beamBuffer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);
                    // Four face centres in a 2-by-2 grid, 1.12 apart across and 1.0 apart
                    // vertically, all at depth 0.201 in the fixture's transformed frame.
                    float[][] positions = {
                            {0.56f, 1.43f, 0.201f},
                            {-0.56f, 1.43f, 0.201f},
                            {0.56f, 0.43f, 0.201f},
                            {-0.56f, 0.43f, 0.201f}
                    };
                    // Each face is built between method_22903 and method_22909, so the camera
                    // offset, fixture transforms and face offset are rebuilt per face instead of
                    // piling up.
                    for (float[] pos : positions) {
                        poseStack.method_22903();
                        poseStack.method_22904(offsetPos.field_1352, offsetPos.field_1351, offsetPos.field_1350);
                        // Passing partialTick keeps pan and tilt interpolated for the frame being
                        // drawn, so the faces sit on the tilted head.
                        preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockState,
                                isHanging);
                        poseStack.method_46416(pos[0], pos[1], pos[2]);
                        Matrix4f matrix = poseStack.method_23760().method_23761();
                        Matrix3f normal = poseStack.method_23760().method_23762();

                        // Half-width: each face is a 0.375 square centred on its grid point, sent
                        // as four corners in order around the square at z 0.
                        final float beamWidth = 0.1875f;

                        addVertex(beamBuffer, matrix, normal, r, g, b, a, -beamWidth, beamWidth, 0);
                        addVertex(beamBuffer, matrix, normal, r, g, b, a, beamWidth, beamWidth, 0);
                        addVertex(beamBuffer, matrix, normal, r, g, b, a, beamWidth, -beamWidth, 0);
                        addVertex(beamBuffer, matrix, normal, r, g, b, a, -beamWidth, -beamWidth, 0);
                        poseStack.method_22909();
                    }
                }

                @Override
                public class_243 getPos(float partialTick) {
                    // Reports the block position through method_46558 for LazyRenderers to use.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    /**
     * Repeats renderModel's transforms, including interpolated pan then tilt, but draws nothing; a
     * change to either sequence must be copied to the other or the beam faces drift away from the
     * head.
     */
    @Override
    public void preparePoseStack(a2x2par64_magentaBlockEntity blockEntity, class_4587 poseStack, class_2350 facing,
                                 float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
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
            poseStack.method_22904(0D, -0.35D, 0D);
        }
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees((facing.method_10144())));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }

        poseStack.method_46416(-0.5F, 0F, -0.5F);
        if (isHanging) {
            Optional<class_2680> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0D, 0.19D, 0D);
            }
        }
        // Pan and tilt are applied back to back here because no model is drawn between them; the
        // resulting matrix equals the one the tilt model is drawn with.
        float[] pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        int prevPan = blockEntity.getPrevPan();
        int pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);
        float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int tilt = blockEntity.getTilt();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
    }
}
