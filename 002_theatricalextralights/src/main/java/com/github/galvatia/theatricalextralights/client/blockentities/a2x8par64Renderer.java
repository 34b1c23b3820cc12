/*
 * Draws a moving-head light fixture in three parts, a static base, a pan part and a tilt part, and
 * queues its light beams for later drawing. renderModel builds a chain of placement, hanging,
 * facing, pan and tilt transforms, drawing each part at the point in the chain where it belongs.
 * preparePoseStack applies the same chain without drawing anything. The deferred beam renderer
 * calls it so that each beam lands on the tilt part wherever the head points. The three baked
 * models are fetched once and then shared across calls.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.a2x8par64BlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class a2x8par64Renderer extends FixtureRenderer<a2x8par64BlockEntity> {

    /**
     * Filled on the first renderModel call from that block entity's fixture and never reset, so
     * every later block entity drawn by this renderer reuses the same three models.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public a2x8par64Renderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Each part is drawn after the transforms that should move it. The base gets placement only,
     * the pan part adds pan, and the tilt part adds pan and then tilt, so the tilt part follows
     * the pan rotation.
     */
    @Override
    public void renderModel(a2x8par64BlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay) {
        if (cachedStaticModel == null) {
            cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        }
        if (cachedPanModel == null) {
            cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        }
        if (cachedTiltModel == null) {
            cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());
        }

        // Shifted by half a block here and back by (-0.5, 0, -0.5) after the facing rotation, so
        // the fixture turns about the block's vertical centre line instead of a corner.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);

        // A hanging fixture is first raised 0.5, then turned 90 degrees toward its hang direction,
        // then lowered 0.35. With a vertical hang direction no turn happens and the net rise is
        // 0.15.
        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                // SOUTH and the other Z direction use different rotation axes, while EAST and the
                // other X direction share one axis with opposite signs (+90 and -90).
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252495_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.35, 0.0);
        }

        // Facings on the X axis use their own angle, while the others use the angle of the
        // opposite direction.
        if (facing.m_122434_() == Direction.Axis.X) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        } else {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122424_().m_122435_()));
        }
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);

        // A fixture attached to a support takes its offset from the fixture's table for that block
        // and support pair. Otherwise it falls back to a fixed 0.19 rise.
        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
        }

        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

        // Shifting to the pivot, rotating, and shifting back by the negated pivot turns the part
        // about the pivot rather than about the current origin.
        float[] panPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPos[0], panPos[1], panPos[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        // The angle is interpolated between the last two ticks. For example, with prevPan 10, pan
        // 20 and partialTicks 0.25, the angle is 10 + 10 * 0.25 = 12.5.
        poseStack.m_252781_(Axis.f_252392_.m_252977_((float) prevPan + (float) (currentPan - prevPan) * partialTicks));
        poseStack.m_252880_(-panPos[0], -panPos[1], -panPos[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

        // Tilt is stacked on top of the pan rotation, so the tilt pivot moves with the pan part.
        float[] tiltPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPos[0], tiltPos[1], tiltPos[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) prevTilt + (float) (currentTilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPos[0], -tiltPos[1], -tiltPos[2]);
        minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
    }

    /**
     * Nothing is drawn here. While intensity is above zero, a renderer is queued that draws the
     * beam faces later with its own buffer source, pose and camera.
     */
    @Override
    public void beforeRenderBeam(a2x8par64BlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource multiBufferSource, Direction facing, float partialTicks, boolean isFlipped, BlockState blockstate, boolean isHanging, int packedLight, int packedOverlay) {
        if (blockEntity.getIntensity() > 0.0F) {
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                    // Intensity is interpolated the same way as pan and tilt, using the partial
                    // tick the deferred renderer receives.
                    float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;
                    int color = blockEntity.getColour();
                    // Unpacks 0xRRGGBB into channels. For example, 0x3366FF gives r 51, g 102 and
                    // b 255.
                    int r = color >> 16 & 255;
                    int g = color >> 8 & 255;
                    int b = color & 255;
                    int alpha = (int) (intensity / 255.0F * 255.0F);
                    // The pose handed to the deferred renderer is not anchored at the block, so it
                    // is first moved by a vector built from the block position and the camera
                    // position.
                    Vec3 cameraPosition = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    VertexConsumer beamConsumer = bufferSource.m_6299_(TheatricalRenderTypes.BEAM);
                    float radius = 0.0875F;
                    // Sixteen beam origins in the fixture's local space: two rows (y 0.671 and y
                    // 0.33) of eight x positions each, all at z 0.218.
                    float[][] beamPositions = new float[][]{{1.67F, 0.671F, 0.218F}, {1.339F, 0.671F, 0.218F}, {1.02F, 0.671F, 0.218F}, {0.68F, 0.671F, 0.218F}, {0.381F, 0.671F, 0.218F}, {0.045F, 0.671F, 0.218F}, {-0.27F, 0.671F, 0.218F}, {-0.607F, 0.671F, 0.218F}, {1.67F, 0.33F, 0.218F}, {1.339F, 0.33F, 0.218F}, {1.02F, 0.33F, 0.218F}, {0.68F, 0.33F, 0.218F}, {0.381F, 0.33F, 0.218F}, {0.045F, 0.33F, 0.218F}, {-0.27F, 0.33F, 0.218F}, {-0.607F, 0.33F, 0.218F}};

                    for (float[] beamPosition : beamPositions) {
                        // The push at the top and the pop at the end bracket each beam, so one
                        // beam's offsets never carry into the next.
                        poseStack.m_85836_();
                        poseStack.m_85837_(cameraPosition.f_82479_, cameraPosition.f_82480_, cameraPosition.f_82481_);
                        // Reapplies the full placement, pan and tilt chain so the beam sits on the
                        // tilt part exactly as drawn by renderModel.
                        a2x8par64Renderer.this.preparePoseStack(blockEntity, poseStack, facing, partialTick, isFlipped, blockstate, isHanging);
                        poseStack.m_252880_(beamPosition[0], beamPosition[1], beamPosition[2]);
                        Matrix4f matrix = poseStack.m_85850_().m_252922_();
                        Matrix3f normal = poseStack.m_85850_().m_252943_();
                        // Four corners at plus and minus radius in the local x/y plane form a
                        // square face 0.175 across (2 * 0.0875), centred on the beam origin.
                        a2x8par64Renderer.this.addVertex(beamConsumer, matrix, normal, r, g, b, alpha, -radius, radius, 0.0F);
                        a2x8par64Renderer.this.addVertex(beamConsumer, matrix, normal, r, g, b, alpha, radius, radius, 0.0F);
                        a2x8par64Renderer.this.addVertex(beamConsumer, matrix, normal, r, g, b, alpha, radius, -radius, 0.0F);
                        a2x8par64Renderer.this.addVertex(beamConsumer, matrix, normal, r, g, b, alpha, -radius, -radius, 0.0F);
                        poseStack.m_85849_();
                    }

                }

                // Gives the queue a point derived from the block position, independent of
                // partialTick.
                @Override
                public Vec3 getPos(float partialTick) {
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }

    }

    /**
     * Must stay in step with the transforms in renderModel, up to and including tilt. If the two
     * differ, the beams drift off the drawn lenses.
     */
    @Override
    public void preparePoseStack(a2x8par64BlockEntity blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging) {
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);

        if (isHanging) {
            Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0.0, 0.5, 0.0);
            if (hangDirection.m_122434_() != Direction.Axis.Y) {
                if (hangDirection.m_122434_() == Direction.Axis.Z) {
                    if (hangDirection == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252495_.m_252977_(90.0F));
                    }
                } else {
                    if (hangDirection == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90.0F));
                    }
                }
            }
            poseStack.m_85837_(0.0, -0.35, 0.0);
        }

        if (facing.m_122434_() == Direction.Axis.X) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        } else {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122424_().m_122435_()));
        }
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);

        if (isHanging) {
            Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
            if (optionalSupport.isPresent()) {
                float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
                poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
            } else {
                poseStack.m_85837_(0.0, 0.19, 0.0);
            }
        }

        // The pan and tilt steps here have no draw between them, so the pose ends with both
        // rotations applied, matching the pose used for the tilt model.
        float[] panPos = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPos[0], panPos[1], panPos[2]);
        int prevPan = blockEntity.getPrevPan();
        int currentPan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252392_.m_252977_((float) prevPan + (float) (currentPan - prevPan) * partialTicks));
        poseStack.m_252880_(-panPos[0], -panPos[1], -panPos[2]);

        float[] tiltPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPos[0], tiltPos[1], tiltPos[2]);
        int prevTilt = blockEntity.getPrevTilt();
        int currentTilt = blockEntity.getTilt();
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) prevTilt + (float) (currentTilt - prevTilt) * partialTicks));
        poseStack.m_252880_(-tiltPos[0], -tiltPos[1], -tiltPos[2]);
    }
}
