/*
 * Renders a moving-head fixture as three baked models (static, pan and tilt). When intensity is
 * above zero, it also queues a deferred beam, lens glow and lens through LazyRenderers.
 * renderModel applies a placement sequence and draws as it goes: centring, rotation by
 * HANG_DIRECTION, facing rotation, support offsets, an optional flip, then pan about the fixture's
 * pan pivot and tilt about its tilt pivot. preparePoseStack repeats the same sequence without
 * drawing, so the deferred lambda ends in the tilt model's frame. Pan, tilt, intensity and zoom
 * are interpolated between their previous and current values by the partial tick.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.Beam7RBlockEntity;
import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Beam7RRenderer extends ExtraLightsFixtureRenderer<Beam7RBlockEntity> {

  /**
   * Each model is looked up once, on the first renderModel call, and then reused. These are
   * instance fields, so every Beam7R block entity drawn by this renderer uses the models of the
   * first fixture rendered.
   */
  private BakedModel cachedPanModel;
  private BakedModel cachedTiltModel;
  private BakedModel cachedStaticModel;

  public Beam7RRenderer(BlockEntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public void renderModel(
      Beam7RBlockEntity blockEntity,
      PoseStack poseStack,
      VertexConsumer vertexConsumer,
      Direction facing,
      float partialTicks,
      boolean isFlipped,
      BlockState blockState,
      boolean isHanging,
      int packedLight,
      int packedOverlay) {

    if (cachedStaticModel == null)
      cachedStaticModel =
          TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());

    if (cachedPanModel == null)
      cachedPanModel =
          TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());

    if (cachedTiltModel == null)
      cachedTiltModel =
          TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

    // The +0.5 X/Z offset here and the matching -0.5 after the facing rotation make the hang and
    // facing rotations turn about the block centre.
    poseStack.m_252880_(0.5f, 0, 0.5F);
    if (isHanging) {
      Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
      // The +0.5/-0.5 Y pair likewise centres the hang rotations vertically; a hang direction on
      // the Y axis adds no rotation.
      poseStack.m_85837_(0, 0.5, 0);
      if (hangDirection.m_122434_() != Direction.Axis.Y) {
        if (hangDirection.m_122434_() == Direction.Axis.Z) {
          // SOUTH and NORTH share the 90 turn about Axis.f_252403_ and differ only in the sign of
          // the Axis.f_252529_ turn; EAST and WEST differ only in the sign about Axis.f_252393_.
          if (hangDirection == Direction.SOUTH) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
          } else {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
          }
        } else {
          if (hangDirection == Direction.EAST) poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
          else poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
        }
      }
      poseStack.m_85837_(0, -0.5, 0);
    }
    // Facing uses facing.m_122435_() as its angle about Axis.f_252436_, the same axis the pan
    // rotation uses below.
    poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
    poseStack.m_252880_(-0.5f, 0, -0.5F);
    if (isHanging) {
      // With a supporting structure, the fixture supplies an x, y, z offset for this state and
      // support. Without one, a fixed 0.19 Y offset is used. The -0.08 that follows applies in
      // both cases, so an unsupported hanging fixture ends up 0.11 higher.
      Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
      if (optionalSupport.isPresent()) {
        float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
        poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
      } else {
        poseStack.m_85837_(0, 0.19, 0);
      }
      poseStack.m_85837_(0.0, -0.08d, 0.0);
    }

    if (isFlipped) {
      // The flip turns 180 about Axis.f_252403_ around the point (0.5, 0.5, 0.5), so the model
      // stays within its block.
      poseStack.m_85837_(0.5, 0.5, 0.5);
      poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
      poseStack.m_85837_(-0.5, -0.5, -0.5);
    }

    // The static model is drawn before any pan transform, so only the pan and tilt models move.
    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedStaticModel, packedLight, packedOverlay);

    // Now rotate on the Y Axis for pan
    float[] pans = blockEntity.getFixture().getPanRotationPosition();
    // Pan pivots on getPanRotationPosition(): offset to the pivot, rotate, then offset back. The
    // angle is interpolated; for example, prevPan 10, pan 30 and partialTicks 0.25 give 10 + 20 *
    // 0.25 = 15.
    poseStack.m_252880_(pans[0], pans[1], pans[2]);
    int prevPan = blockEntity.getPrevPan();
    int pan = blockEntity.getPan();
    poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
    poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

    // The pan transform stays applied, so the tilt model below inherits it and moves with the pan
    // part.
    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedPanModel, packedLight, packedOverlay);

    float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
    poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
    int prevTilt = blockEntity.getPrevTilt();
    int tilt = blockEntity.getTilt();
    // A base 180 turn about Axis.f_252529_, negated when the fixture is flipped, comes before the
    // interpolated tilt angle.
    if (isFlipped) {
      poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
    } else {
      poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
    }
    poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
    poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);

    minecraftRenderModel(poseStack, vertexConsumer, blockState, cachedTiltModel, packedLight, packedOverlay);
  }

  /**
   * This is read from TheatricalConfig once, when the renderer is constructed; the lambda below
   * unboxes it on each beam draw.
   */
  protected final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;
    @Override
  public void beforeRenderBeam(
      Beam7RBlockEntity blockEntity,
      PoseStack poseStack,
      VertexConsumer vertexConsumer,
      MultiBufferSource multiBufferSource,
      Direction facing,
      float partialTicks,
      boolean isFlipped,
      BlockState blockstate,
      boolean isHanging,
      int packedLight,
      int packedOverlay) {

    // Only a positive current intensity queues a deferred render. The lambda captures facing, flip
    // and hanging state from this call, but it reads intensity, colour, gobo, zoom, pan and tilt
    // again when it runs.
    if (blockEntity.getIntensity() > 0.0f) {
      LazyRenderers.addLazyRender(
          new LazyRenderers.LazyRenderer() {
            @Override
            public void render(
                MultiBufferSource.BufferSource bufferSource,
                PoseStack poseStack,
                Camera camera,
                float partialTick) {
              poseStack.m_85836_();
              // The offset combines the block position with camera.m_90583_(). preparePoseStack
              // then reapplies the fixture transforms, which must stay in step with renderModel so
              // the beam starts at the drawn lens.
              Vec3 offset = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
              poseStack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);

              preparePoseStack(
                  blockEntity,
                  poseStack,
                  facing,
                  partialTick,
                  isFlipped,
                  blockstate,
                  isHanging);

              float intensity =
                  blockEntity.getPrevIntensity()
                      + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTick;

              int color = blockEntity.getColour();
              // Alpha maps interpolated intensity from 0–255 to 0–1 and scales it by beamOpacity;
              // for example, intensity 127.5 with opacity 0.4 gives 0.5 * 0.4 = 0.2.
              float alpha = (intensity / 255.0f) * beamOpacity.floatValue();

              VertexConsumer builder = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

              // Gobo rendering logic
              int gobo = blockEntity.getGobo();
              // Gobo 0 draws a single beam, using renderLightBeam2D or renderLightBeam4D as the
              // config chooses. Negative gobo values draw no beam but still get the lens glow and
              // lens below.
              if (gobo == 0) {
                // No gobo - render single beam
                if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                  poseStack.m_85836_();
                  poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                  renderLightBeam2D(builder, poseStack, blockEntity, camera, alpha, 0.07f,
                      (float) blockEntity.getDistance(), color, 0.006f);
                  poseStack.m_85849_();
                } else {
                  poseStack.m_85836_();
                  poseStack.m_252880_(0.5f, 0.781f, 0.2f);
                  renderLightBeam4D(builder, poseStack, blockEntity, partialTick, alpha, 0.07f,
                      (float) blockEntity.getDistance(), color, 0.006f);
                  poseStack.m_85849_();
                }
              }
              if (gobo > 0) {
                // Gobo active - render multi-beam pattern
                poseStack.m_85836_();
                poseStack.m_252880_(0.5f, 0.781f, 0.2f);

                // Gobo 1 gives 2 beams. Gobo 128 gives 2 + (int)(127 / 255 * 14) = 2 + 6 = 8. Gobo
                // 255 gives 2 + 13 = 15.
                int beamCount = 2 + (int) ((gobo - 1) / 255.0f * 14); // beam count grows with gobo value
                float minAngle = 0.017453292f; // 1 degree in radians
                float maxAngle = 0.7853982f; // 45 degrees in radians
                // Get interpolated zoom value
                float zoomInterpolated =
                    blockEntity.getPrevZoom()
                        + (blockEntity.getZoom() - blockEntity.getPrevZoom())
                        * partialTick;

                // Normalize zoom value (assuming range 0-255)
                float zoomT = zoomInterpolated / 255.0f;

                // Lerp between minAngle and maxAngle
                float spreadAngle = minAngle + (maxAngle - minAngle) * zoomT;

                // Apply gobo rotation if spinning
                if (blockEntity.getGoboSpin() > 0) {
                  // Gobo rotation is applied only while getGoboSpin() is positive. It uses
                  // getGoboRotation() directly, with no partial-tick interpolation.
                  poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                }

                renderGoboBeams(builder, poseStack, blockEntity, camera, alpha, 0.07f,
                    (float) blockEntity.getDistance(), color, 0.01f, beamCount, spreadAngle);

                poseStack.m_85849_();
              }

              // The lens glow and lens are drawn for every queued render, whatever the gobo value,
              // each inside its own nested pose.
              poseStack.m_85836_();
              poseStack.m_252880_(0.5f, 0.798f, 0.223f);
              renderLensGlow(builder, poseStack, color, 0.17f);
              poseStack.m_85849_();

              // Render lens
              renderLens(bufferSource, poseStack, alpha, color, 0.2f, 0.5f, 0.78125f, 0.14f);

              // This matches the m_85836_ call at the start of the lambda; every m_85836_ in this
              // method is paired with an m_85849_, so this render's transforms do not carry over
              // to the next one.
              poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
              // partialTick is ignored because the fixture's block position does not change
              // between frames.
              return blockEntity.m_58899_().m_252807_();
            }
          });
    }
  }

  /**
   * Repeats renderModel's transform sequence step for step, ending in the tilt model's frame, so
   * beam offsets such as (0.5, 0.781, 0.2) are measured from the tilt part. Any change to one
   * sequence must also be made in the other.
   */
  @Override
  public void preparePoseStack(
      Beam7RBlockEntity blockEntity,
      PoseStack poseStack,
      Direction facing,
      float partialTicks,
      boolean isFlipped,
      BlockState blockState,
      boolean isHanging) {
    // Position at fixture origin
    poseStack.m_252880_(0.5f, 0, 0.5F);

    if (isHanging) {
      Direction hangDirection = blockState.m_61143_(HangableBlock.HANG_DIRECTION);
      poseStack.m_85837_(0, 0.5, 0);
      if (hangDirection.m_122434_() != Direction.Axis.Y) {
        if (hangDirection.m_122434_() == Direction.Axis.Z) {
          if (hangDirection == Direction.SOUTH) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
          } else {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
          }
        } else {
          if (hangDirection == Direction.EAST) poseStack.m_252781_(Axis.f_252393_.m_252977_(-90f));
          else poseStack.m_252781_(Axis.f_252393_.m_252977_(90f));
        }
      }
      poseStack.m_85837_(0, -0.5, 0);
    }
    poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
    poseStack.m_252880_(-0.5f, 0, -0.5F);
    if (isHanging) {
      Optional<BlockState> optionalSupport = blockEntity.getSupportingStructure();
      if (optionalSupport.isPresent()) {
        float[] transforms = blockEntity.getFixture().getTransforms(blockState, optionalSupport.get());
        poseStack.m_252880_(transforms[0], transforms[1], transforms[2]);
      } else {
        poseStack.m_85837_(0, 0.19, 0);
      }
      poseStack.m_85837_(0.0, -0.08d, 0.0);
    }

    if (isFlipped) {
      poseStack.m_85837_(0.5, 0.5, 0.5);
      poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
      poseStack.m_85837_(-0.5, -0.5, -0.5);
    }

    float[] pans = blockEntity.getFixture().getPanRotationPosition();
    poseStack.m_252880_(pans[0], pans[1], pans[2]);
    int prevPan = blockEntity.getPrevPan();
    int pan = blockEntity.getPan();
    poseStack.m_252781_(Axis.f_252436_.m_252977_(prevPan + (pan - prevPan) * partialTicks));
    poseStack.m_252880_(-pans[0], -pans[1], -pans[2]);

    // Now rotate for tilt
    float[] tilts = blockEntity.getFixture().getTiltRotationPosition();
    poseStack.m_252880_(tilts[0], tilts[1], tilts[2]);
    int prevTilt = blockEntity.getPrevTilt();
    int tilt = blockEntity.getTilt();
    if (isFlipped) {
      poseStack.m_252781_(Axis.f_252529_.m_252977_(-180f));
    } else {
      poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));
    }
    poseStack.m_252781_(Axis.f_252529_.m_252977_(prevTilt + (tilt - prevTilt) * partialTicks));
    poseStack.m_252880_(-tilts[0], -tilts[1], -tilts[2]);
  }

}
