/*
 * Draws a moving-head fixture as three stacked model parts and queues a coloured beam and lens to
 * be drawn later. renderModel builds one pose-stack chain: hang orientation, facing, support
 * offset and flip, then a pan rotation before the pan part and a tilt rotation before the tilt
 * part. Each part inherits every rotation applied before it. beforeRenderBeam registers a lazy
 * renderer only while intensity is above zero. That renderer translates to the block relative to
 * the camera and replays the same chain through preparePoseStack, so the beam quad and lens sit on
 * the tilted head.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.MovingBeamBlockEntity;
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

public class MovingBeamRenderer extends FixtureRenderer<MovingBeamBlockEntity> {

    /**
     * Baked models are looked up lazily in renderModel and then kept for the life of this
     * renderer. All three come from the fixture of whichever block entity reaches renderModel
     * first, and later block entities reuse them whatever their own fixture is.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public MovingBeamRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(MovingBeamBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer,
            class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging,
            int packedLight, int packedOverlay) {
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Moves to the block's horizontal centre so the following rotations pivot there rather
        // than around a corner; the later -0.5 translate undoes it.
        poseStack.method_46416(0.5f, 0, 0.5f);
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            // For hanging fixtures the pivot is also raised to mid-height, so the hang rotation
            // turns the fixture around the block centre; the matching -0.5 translate restores the
            // height.
            poseStack.method_22904(0, 0.5, 0);
            // Fixtures hanging along the excluded axis keep their orientation. The other four
            // directions each get their own quarter-turn combination: the two directions on the
            // second checked axis share a first 90-degree turn and differ only in the sign of the
            // second.
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) { // If not up or down
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(90));
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90));
                    } else {
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(90));
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    }
                } else if (hangDirection == class_2350.field_11034) {
                    poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                } else {
                    poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                }
            }
            poseStack.method_22904(0, -0.5, 0);
        }
        // The facing rotation comes after the hang rotation, so it turns the fixture inside the
        // already hung frame.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        poseStack.method_46416(-0.5f, 0, -0.5f);
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                // The fixture supplies an x, y, z offset for this block state and support, so the
                // array needs at least three entries. Without a support a fixed 0.19 lift is used
                // instead. Either way 0.08 is then taken off, so the net lift without a support is
                // 0.11.
                var transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
            poseStack.method_22904(0, -0.08, 0);
        }
        // Flipping turns the fixture 180 degrees about the block centre; the translate pair around
        // the rotation keeps it within its own block space.
        if (isFlipped) {
            poseStack.method_22904(0.5, 0.5, 0.5);
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(180));
            poseStack.method_22904(-0.5, -0.5, -0.5);
        }
        // The static part is drawn before any pan or tilt rotation, so it stays put while the head
        // moves.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);
        // Pan rotates around the fixture's pan pivot: translate to it, rotate, translate back. The
        // angle is interpolated between the last two ticks; e.g. prevPan 10, pan 30 and
        // partialTicks 0.25 give 10 + 20 × 0.25 = 15 degrees.
        var pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);

        // Drawn after the pan rotation, and the tilt stage below adds to the same stack, so the
        // tilt part inherits the pan as well.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        var tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        var prevTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        // A half turn is applied before the interpolated tilt angle; the branch only changes its
        // sign with isFlipped.
        if (isFlipped) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-180));
        } else {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(180));
        }
        // Tilt uses the same tick interpolation as pan, pivoting on the tilt rotation position
        // instead.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    @Override
    public void beforeRenderBeam(MovingBeamBlockEntity blockEntity, class_4587 poseStack,
            class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing,
            float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight,
            int packedOverlay) {
        // Nothing is queued at zero or negative intensity, so a dark fixture draws neither beam
        // nor lens. The lazy renderer keeps the facing, flip, state, hanging flag and partialTicks
        // of the frame that queued it.
        if (blockEntity.getIntensity() > 0f) {
            dev.imabad.theatrical.client.LazyRenderers.addLazyRender(new dev.imabad.theatrical.client.LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera,
                        float partialTick) {
                    // Translate to the block position relative to the camera
                    poseStack.method_22903();
                    // The lazy pass draws with a camera-relative stack, so the block position
                    // minus the camera position gives the offset to the block's origin.
                    class_243 pos = class_243.method_24954(blockEntity.method_11016())
                            .method_1020(camera.method_19326());
                    poseStack.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);

                    // Replays the model transforms so the beam origin follows the current pan and
                    // tilt of the head.
                    preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);

                    class_4588 beamConsumer = bufferSource.getBuffer(TheatricalRenderTypes.BEAM);

                    // Interpolate the beam intensity between the previous and current value
                    float intensity = blockEntity.getPrevIntensity()
                            + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;

                    // The colour is read as 0xRRGGBB from the low 24 bits; e.g. 0xFF8000 gives r
                    // 255, g 128, b 0. Alpha is the interpolated intensity truncated to an int,
                    // because the divide and multiply by 255 cancel; e.g. 127.6 gives 127.
                    int color = blockEntity.getColour();
                    int r = (color >> 16) & 0xFF;
                    int g = (color >> 8) & 0xFF;
                    int b = color & 0xFF;
                    int a = (int) ((intensity / (float) 255) * 255);

                    poseStack.method_22903();
                    // Offset from the block corner to the beam origin on the head, measured in the
                    // head's rotated local space.
                    poseStack.method_46416(0.5f, 0.78125f, 0.2f);

                    // Both matrices are read after the origin push, so addVertex places the four
                    // corners of a 0.375-wide square around the beam origin, all with one colour
                    // and alpha.
                    org.joml.Matrix4f m = poseStack.method_23760().method_23761();
                    org.joml.Matrix3f n = poseStack.method_23760().method_23762();

                    // Draw a simple quad as the beam cone base
                    addVertex(beamConsumer, m, n, r, g, b, a, -0.1875f, 0.1875f, 0.0f);
                    addVertex(beamConsumer, m, n, r, g, b, a, 0.1875f, 0.1875f, 0.0f);
                    addVertex(beamConsumer, m, n, r, g, b, a, 0.1875f, -0.1875f, 0.0f);
                    addVertex(beamConsumer, m, n, r, g, b, a, -0.1875f, -0.1875f, 0.0f);

                    // Pops only the beam-origin offset; the camera and fixture transforms stay in
                    // place for the lens.
                    poseStack.method_22909();

                    // --- Lens square in front of beam (render with LENS render type) ---
                    class_4588 lensConsumer = bufferSource.getBuffer(com.github.galvatia.theatricalextralights.client.LensRenderTypes.LENS);
                    poseStack.method_22903();
                    // Position the lens in front of the beam's origin
                    poseStack.method_46416(0.5f, 0.78125f, 0.14f); // 0.06f in front of beam base
                    org.joml.Matrix4f lensMatrix = poseStack.method_23760().method_23761();
                    // Lens colour follows the beam colour, slightly dimmed
                    float lensAlpha = 0.8f;
                    float lensColorFactor = 0.8f;
                    // Lens colour and alpha are 80% of the beam's, truncated; e.g. a 200 gives 160
                    // and r 255 gives 204.
                    int lensA = (int) (a * lensAlpha);
                    int lensR = (int) (r * lensColorFactor);
                    int lensG = (int) (g * lensColorFactor);
                    int lensB = (int) (b * lensColorFactor);
                    // Half-width: the lens is 0.9 across, wider than the 0.375 beam square, and
                    // its UVs run 0 to 1 over the whole quad.
                    float size = 0.45f;
                    // Centered quad for UV mapping, texture starts at upper left
                    addLensVertex(lensConsumer, lensMatrix, lensR, lensG, lensB, lensA, -size, size, 0.0f, 0.0f, 0.0f); // Top-left
                    addLensVertex(lensConsumer, lensMatrix, lensR, lensG, lensB, lensA, size, size, 0.0f, 1.0f, 0.0f);   // Top-right
                    addLensVertex(lensConsumer, lensMatrix, lensR, lensG, lensB, lensA, size, -size, 0.0f, 1.0f, 1.0f);  // Bottom-right
                    addLensVertex(lensConsumer, lensMatrix, lensR, lensG, lensB, lensA, -size, -size, 0.0f, 0.0f, 1.0f); // Bottom-left
                    poseStack.method_22909();

                    // Balances the first push, so the stack is handed back at the depth it had
                    // when the lazy render began.
                    poseStack.method_22909(); // End translation

                }

                @Override
                public class_243 getPos(float partialTick) {
                    // Derived from the block position alone; partialTick plays no part because the
                    // block itself does not move.
                    return blockEntity.method_11016().method_46558();
                }
            });
        }
    }

    // Helper for lens vertex with UV (u, v)
    private static void addLensVertex(class_4588 vc, org.joml.Matrix4f m, int r, int g, int b, int a, float x, float y, float z, float u,
            float vCoord) {
        // Unlike addVertex, this helper takes no normal matrix and passes a UV pair. Values are
        // chained in the order position, colour, UV.
        vc.method_22918(m, x, y, z)
                .method_1336(r, g, b, a)
                .method_22913(u, vCoord)
                .method_1344();
    }

    /**
     * Applies the same hang, facing, flip, pan and tilt transforms as renderModel, without drawing the models.
     */
    @Override
    public void preparePoseStack(MovingBeamBlockEntity blockEntity, class_4587 poseStack, class_2350 facing,
            float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
        // Must keep renderModel's transform order step for step. If one method changes without the
        // other, the beam and lens drift off the drawn head.
        poseStack.method_46416(0.5f, 0, 0.5f);
        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);
            poseStack.method_22904(0, 0.5, 0);
            if (hangDirection.method_10166() != class_2350.class_2351.field_11052) {
                if (hangDirection.method_10166() == class_2350.class_2351.field_11051) {
                    if (hangDirection == class_2350.field_11035) {
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(90));
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90));
                    } else {
                        poseStack.method_22907(class_7833.field_40718.rotationDegrees(90));
                        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90));
                    }
                } else if (hangDirection == class_2350.field_11034) {
                    poseStack.method_22907(class_7833.field_40717.rotationDegrees(-90));
                } else {
                    poseStack.method_22907(class_7833.field_40717.rotationDegrees(90));
                }
            }
            poseStack.method_22904(0, -0.5, 0);
        }
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        poseStack.method_46416(-0.5f, 0, -0.5f);
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                var transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
            poseStack.method_22904(0, -0.08, 0);
        }
        if (isFlipped) {
            poseStack.method_22904(0.5, 0.5, 0.5);
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(180));
            poseStack.method_22904(-0.5, -0.5, -0.5);
        }
        // No model is drawn between the pan and tilt stages here, but the transforms are applied
        // in the same order, so the final matrix matches the one the tilt part is drawn with.
        var pans = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(pans[0], pans[1], pans[2]);
        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-pans[0], -pans[1], -pans[2]);

        var tilts = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tilts[0], tilts[1], tilts[2]);
        var prevTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        if (isFlipped) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-180));
        } else {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(180));
        }
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tilts[0], -tilts[1], -tilts[2]);
    }
}
