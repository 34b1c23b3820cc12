/*
 * Draws a water-jet fixture as three baked models (static, pan and tilt). While its intensity is
 * above zero, it also queues a lazy render that emits one water-jet particle per run, aimed along
 * the fixture's pan and tilt direction. renderModel and preparePoseStack apply the same sequence
 * of pose-stack transforms: the first draws a model between steps and the second only positions.
 * The lazy render calls preparePoseStack inside a push/pop pair. The three cached model fields are
 * filled on first use and then shared by every block entity this renderer draws, and the particle
 * speed eases toward its target through the block entity's smoothedHeight.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.WaterJetBlockEntity;
import com.github.galvatia.theatricalextralights.particle.ModParticle;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;

import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;

public class WaterJetRenderer extends FixtureRenderer<WaterJetBlockEntity> {
    /**
     * Baked models loaded lazily in renderModel from the fixture's model locations; null until the
     * first render, then reused for every later call on this renderer instance.
     */
    private class_1087 cachedPanModel;
    private class_1087 cachedTiltModel;
    private class_1087 cachedStaticModel;

    public WaterJetRenderer(class_5614.class_5615 context) {
        super(context);
    }

    @Override
    public void renderModel(WaterJetBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_2350 facing,
                              float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging, int packedLight, int packedOverlay) {

        // Each model is fetched only while its field is null, so the fixture of the first block
        // entity rendered decides all three models for this renderer.
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Moves to the block's x/z centre so the hang and facing rotations below turn the model
        // about its middle rather than a corner; the matching -0.5 translation after the facing
        // rotation undoes it.
        poseStack.method_46416(0.5F, 0.0F, 0.5F);

        if (isHanging) {
            class_2350 hangDirection = blockState.method_11654(HangableBlock.HANG_DIRECTION);

            // Raises the pivot by half a block for the hang rotation and lowers it by the same
            // half block right after, so the turn happens about the block's centre height.
            poseStack.method_22904(0, 0.5, 0);
            // Hang directions on axis field_11052 get no turn. On axis field_11051, field_11035
            // turns 90 degrees about field_40714 and the other direction turns 90 about
            // field_40713. On the remaining axis, field_11034 turns +90 and the other -90, both
            // about field_40717.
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
            poseStack.method_22904(0, -0.5, 0);
        }

        // Facings on axis field_11048 turn by their own method_10144 angle; every other facing
        // turns by the angle of its method_10153 direction, both about field_40716.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }


        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        // Only hanging fixtures get an extra offset: the fixture's getTransforms result for this
        // block state and supporting structure when one is present, otherwise a fixed 0.19 lift.
        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();

            if (optionalSupport.isPresent()) {
                var modelTransformations = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(modelTransformations[0], modelTransformations[1], modelTransformations[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }


        // The static model is drawn before any pan or tilt rotation, so it stays put when the
        // fixture pans or tilts.
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Pan is applied as translate to the fixture's pan pivot, rotate, translate back, so the
        // pan model turns about that point instead of the pose origin.
        float[] panRotation = blockEntity.getFixture().getPanRotationPosition();
        poseStack.method_46416(panRotation[0], panRotation[1], panRotation[2]);
        var prevPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        // The angle is interpolated between the previous and current tick; for example prevPan 10,
        // pan 20 and partialTicks 0.25 give 10 + 10 * 0.25 = 12.5 degrees.
        poseStack.method_22907(class_7833.field_40715.rotationDegrees(prevPan + (pan - prevPan) * partialTicks));
        poseStack.method_46416(-panRotation[0], -panRotation[1], -panRotation[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);
        // The stack is not popped after the pan step, so the tilt rotation stacks on top of it and
        // the tilt model follows both pan and tilt.
        float[] tiltRotation = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.method_46416(tiltRotation[0], tiltRotation[1], tiltRotation[2]);
        var prevTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        // Tilt uses the same interpolation as pan, but turns about field_40714 around the tilt
        // pivot.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(prevTilt + (tilt - prevTilt) * partialTicks));
        poseStack.method_46416(-tiltRotation[0], -tiltRotation[1], -tiltRotation[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);

    }

    @Override
    public void beforeRenderBeam(WaterJetBlockEntity blockEntity, class_4587 poseStack, class_4588 vertexConsumer, class_4597 multiBufferSource, class_2350 facing,
                                    float partialTicks, boolean isFlipped, class_2680 blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        // Checked once when this hook runs; an intensity of zero or less queues nothing, so no
        // particle is spawned for that call.
        if (blockEntity.getIntensity() > 0) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
                    // No pose work and no particle spawn happen while
                    // class_310.method_1551().method_1493() is true.
                    if (class_310.method_1551().method_1493()) {
                        return;
                    }
                    // projectedView, built from the block position and camera.method_19326(), is
                    // the first translation inside this push, so preparePoseStack's transforms
                    // start from that offset; the pop at the end restores the stack.
                    class_243 projectedView = class_243.method_24954(blockEntity.method_11016()).method_1020(camera.method_19326());
                    poseStack.method_22903();
                    poseStack.method_22904(projectedView.field_1352, projectedView.field_1351, projectedView.field_1350);
                    // Uses the partialTicks captured from beforeRenderBeam, not the partialTick
                    // passed to this render call.
                    preparePoseStack(blockEntity, poseStack, facing, partialTicks, isFlipped, blockstate, isHanging);

                    // Particle origin is the block entity's position plus 0.5, 1.81 and 0.5, so a
                    // block at (10, 64, -3) gives (10.5, 65.81, -2.5).
                    double x = blockEntity.method_11016().method_10263() + 0.5;
                    double y = blockEntity.method_11016().method_10264() + 1.81f;
                    double z = blockEntity.method_11016().method_10260() + 0.5;

                    // Pan and tilt are interpolated as in renderModel, again with the captured
                    // partialTicks.
                    float pan = blockEntity.getPrevPan() + (blockEntity.getPan() - blockEntity.getPrevPan()) * partialTicks;
                    float tilt = blockEntity.getPrevTilt() + (blockEntity.getTilt() - blockEntity.getPrevTilt()) * partialTicks;

                    double panRad = Math.toRadians(pan);
                    double tiltRad = Math.toRadians(tilt);

                    // Unit direction from pan and tilt: pan 0 and tilt 0 give (0, 0, 1); pan 90
                    // and tilt 0 give about (-1, 0, 0); tilt 90 gives (0, 1, 0) whatever the pan.
                    double dx = -Math.sin(panRad) * Math.cos(tiltRad);
                    double dy = Math.sin(tiltRad);
                    double dz = Math.cos(panRad) * Math.cos(tiltRad);

                    // Rotate the jet direction to match the block's facing
                    switch (facing) {
                        // field_11043 turns the horizontal part by 180 degrees, field_11034 maps
                        // (dx, dz) to (dz, -dx) and field_11039 maps it to (-dz, dx); dy is never
                        // changed, and any other facing keeps the vector as computed.
                        case field_11043 -> {
                            double temp = dx;
                            dx = -dx;
                            dz = -dz;
                        }
                        case field_11034 -> {
                            double temp = dx;
                            dx = dz;
                            dz = -temp;
                        }
                        case field_11039 -> {
                            double temp = dx;
                            dx = -dz;
                            dz = temp;
                        }
                    }

                    // Target height scales linearly with intensity out of 255, so 255 gives 37.0
                    // and 51 gives 7.4.
                    double maxHeight = 37.0;
                    double targetHeight = (blockEntity.getIntensity() / 255.0) * maxHeight;
                    // smoothedHeight, kept on the block entity, moves 10% of the remaining gap
                    // toward the target each time this lazy render runs. From 0 with target 37 it
                    // goes to 3.7, then 7.03, so it never jumps straight to the target.
                    blockEntity.smoothedHeight += (targetHeight - blockEntity.smoothedHeight) * 0.1;
                    // Speed is 5% of the smoothed height, so a settled height of 37 launches
                    // particles at 1.85 times the unit direction.
                    double speed = blockEntity.smoothedHeight * 0.05;

                    // Spawning is skipped when method_10997() returns null; otherwise one
                    // WATERJETPARTICLE per run starts at (x, y, z) with velocity of direction
                    // times speed.
                    if (blockEntity.method_10997() != null) {
                        blockEntity.method_10997().method_17452(
                                ModParticle.WATERJETPARTICLE.get(),
                                true,
                                x,y,z,
                                dx * speed,
                                dy * speed,
                                dz * speed
                        );
                    }
                    poseStack.method_22909();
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
     * Mirrors renderModel's transforms step for step (centre, hang rotation, facing rotation,
     * hanging offset, pan, tilt) without drawing anything; a change to one sequence needs the same
     * change in the other for content placed with it to line up with the drawn model.
     */
    @Override
    public void preparePoseStack(WaterJetBlockEntity blockEntity, class_4587 poseStack, class_2350 facing, float partialTicks, boolean isFlipped, class_2680 blockState, boolean isHanging) {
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
            poseStack.method_22904(0, -0.5, 0);
        }

        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10144()));
        } else {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(facing.method_10153().method_10144()));
        }


        poseStack.method_46416(-0.5F, 0.0F, -0.5F);

        if (isHanging) {
            var optionalSupport = blockEntity.getSupportingStructure();

            if (optionalSupport.isPresent()) {
                var modelTransformations = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.method_46416(modelTransformations[0], modelTransformations[1], modelTransformations[2]);
            } else {
                poseStack.method_22904(0, 0.19, 0);
            }
        }


        // Pan and then tilt are applied cumulatively, leaving the stack at the tilt model's frame
        // for the caller.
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
