/*
 * Draws a searchlight fixture and registers its deferred beam, gobo and lens effects. The fixture
 * is drawn as three baked models: a static base, a pan part and a tilt part. The same chain of
 * transforms is applied before each part is drawn, so each part inherits every earlier transform.
 * beforeRenderBeam registers a LazyRenderer only while intensity is above zero. When that renderer
 * later runs, it rebuilds the same orientation through preparePoseStack. It then draws either a
 * plain cone or gobo cones from one lens point, followed by the lens glow and the lens itself.
 */
package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.SearchlightBlockEntity;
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

public class SearchlightRenderer extends ExtraLightsFixtureRenderer<SearchlightBlockEntity> {

    /**
     * Filled on the first renderModel call from that block entity's fixture, then reused by this
     * renderer instance for every later block entity it draws, whatever fixture that entity
     * reports.
     */
    private BakedModel cachedPanModel;
    private BakedModel cachedTiltModel;
    private BakedModel cachedStaticModel;

    public SearchlightRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Applies the transforms in strict order: centre, hang orientation, facing, hang offsets,
     * mirror, then the pan pivot and the tilt pivot. It draws the static model after the mirror
     * step, the pan model after the pan step, and the tilt model last. Reordering these steps
     * moves the parts apart.
     */
    @Override
    public void renderModel(SearchlightBlockEntity blockEntity, PoseStack poseStack, VertexConsumer vertices, Direction facing, float tickDelta, boolean mirrored, BlockState state, boolean isHanging, int light, int overlay) {
        // Each model is fetched only while its field is still null, so the lookup runs once per
        // renderer, not once per frame.
        if (this.cachedStaticModel == null) this.cachedStaticModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getStaticModel());
        if (this.cachedPanModel == null) this.cachedPanModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getPanModel());
        if (this.cachedTiltModel == null) this.cachedTiltModel = TheatricalExpectPlatform.getBakedModel(blockEntity.getFixture().getTiltModel());

        poseStack.m_252880_(0.5f, 0, 0.5f);
        // A hanging fixture is first rotated about a pivot raised by 0.5, so it turns around the
        // block's mid-height. A hang direction on the Y axis skips the rotation.
        if(isHanging) {
            var direction = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if(direction.m_122434_() != Direction.Axis.Y){
                // A Z-axis hang uses two rotations, whose second angle is signed by SOUTH versus
                // the other Z direction. An X-axis hang uses a single rotation, signed by EAST
                // versus the other X direction.
                if(direction.m_122434_() == Direction.Axis.Z){
                    if(direction == Direction.SOUTH){
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if(direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        // Facing is applied after the hang rotation, so it acts in the already re-oriented frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);
        // With a supporting structure, the fixture's own offsets for that state and structure are
        // used. Without one, a fixed 0.19 lift is used, and either way 0.08 is then taken off,
        // e.g. a net 0.11 with no structure.
        if(isHanging) {
            var structure = blockEntity.getSupportingStructure();
            if (structure.isPresent()) {
                var transform = blockEntity.getFixture().getTransforms(state, structure.get());
                poseStack.m_252880_(transform[0], transform[1], transform[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        // Mirroring rotates 180 degrees about the block centre (0.5, 0.5, 0.5), so the model stays
        // inside its block space.
        if(mirrored){
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        this.minecraftRenderModel(poseStack, vertices, state, this.cachedStaticModel, light, overlay);

        // The pan rotation is applied about the fixture's pan pivot by translating there,
        // rotating, and translating back. The pan and tilt models are drawn after it and turn with
        // it, while the static model drawn above does not.
        var panPosition = blockEntity.getFixture().getPanRotationPosition();
        poseStack.m_252880_(panPosition[0], panPosition[1], panPosition[2]);
        var lastPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        // The pan angle blends the previous and current value by tickDelta, e.g. lastPan 10, pan
        // 20 and tickDelta 0.25 give 12.5.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(lastPan + (pan - lastPan) * tickDelta));
        poseStack.m_252880_(-panPosition[0], -panPosition[1], -panPosition[2]);

        this.minecraftRenderModel(poseStack, vertices, state, this.cachedPanModel, light, overlay);

        var tiltPosition = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPosition[0], tiltPosition[1], tiltPosition[2]);
        var lastTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();

        // Mirrored fixtures take a -180 base tilt rotation and others take +180, applied before
        // the interpolated tilt about the same pivot.
        if(mirrored) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(lastTilt + (tilt - lastTilt) * tickDelta));
        poseStack.m_252880_(-tiltPosition[0], -tiltPosition[1], -tiltPosition[2]);

        // Drawn last, so the tilt model carries the pan and tilt transforms on top of every
        // earlier one.
        this.minecraftRenderModel(poseStack, vertices, state, this.cachedTiltModel, light, overlay);
    }

    /**
     * Read from the client config once, when the renderer is constructed, and unboxed with
     * floatValue for each beam draw.
     */
    private final Double beamOpacity = TheatricalConfig.INSTANCE.CLIENT.beamOpacity;

    /**
     * Rendu différé du faisceau, des gobos et de la lentille du projecteur.
     */
    @Override
    public void beforeRenderBeam(SearchlightBlockEntity blockEntity, PoseStack poseStack, VertexConsumer BeamVertices,
                                 MultiBufferSource multiBufferSource, Direction facing, float tickDelta, boolean mirrored,
                                 BlockState state, boolean isHanging, int light, int overlay) {
        // At zero or negative intensity nothing is registered, so no beam, gobo or lens is drawn
        // for this frame.
        if(blockEntity.getIntensity() > 0) {
            // The anonymous renderer captures this call's block entity, facing, state and flags.
            // Its own poseStack and tickDelta parameters shadow the outer ones.
            LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
                @Override
                public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float tickDelta) {
                    // Paired with the m_85849_ at the end of this method, so nothing applied here
                    // remains on the shared stack afterwards.
                    poseStack.m_85836_();

                    // The stack is moved by the block entity's m_58899_ position offset by the
                    // camera's m_90583_, giving preparePoseStack the same starting point as a
                    // normal block entity render.
                    Vec3 originVec = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                    poseStack.m_85837_(originVec.f_82479_, originVec.f_82480_, originVec.f_82481_);

                    preparePoseStack(blockEntity, poseStack, facing, tickDelta, mirrored, state, isHanging);

                    // Intensity is interpolated like pan and tilt. It is then scaled to 0..1 by
                    // dividing by 255 and multiplied by the configured opacity, e.g. intensity
                    // 127.5 with beamOpacity 0.5 gives an opacity of 0.25.
                    float intensity = (float) blockEntity.getPrevIntensity() + ((float) blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * tickDelta;
                    int color = blockEntity.getColour();
                    float opacity = (intensity / 255f) * beamOpacity.floatValue();

                    VertexConsumer beamConsumer = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());

                    int gobo = blockEntity.getGobo();

                    // ----- Partie 1 : Faisceau classique (si pas de Gobo) -----
                    if (gobo == 0) {
                        // Paramètres du faisceau classique
                        float coneRadiusStart = 0.17f;
                        float beamThickness   = 0.007f;
                        // Beam length comes straight from the block entity's distance, so a
                        // distance of zero gives a zero-length cone.
                        float length          = (float) blockEntity.getDistance();

                        // The config flag picks the 2D beam, which receives the camera, or the 4D
                        // beam, which receives tickDelta instead. Both start from the same lens
                        // point.
                        if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 1.28f, -0.265f);

                            renderLightBeam2D(
                                    beamConsumer,
                                    poseStack,
                                    blockEntity,
                                    camera,
                                    opacity,
                                    coneRadiusStart,
                                    length,
                                    color,
                                    beamThickness
                            );
                            poseStack.m_85849_();
                        } else {
                            poseStack.m_85836_();
                            poseStack.m_252880_(0.5f, 1.28f, -0.265f);

                            renderLightBeam4D(
                                    beamConsumer,
                                    poseStack,
                                    blockEntity,
                                    tickDelta,
                                    opacity,
                                    coneRadiusStart,
                                    length,
                                    color,
                                    beamThickness
                            );
                            poseStack.m_85849_();
                        }
                    }

                    // ----- Partie 2 : Effet Gobo (si ID différent de 0) -----
                    if (gobo > 0) {
                        poseStack.m_85836_();
                        // The cone count grows with the gobo id, e.g. gobo 1 gives 2 cones, 128
                        // gives 2 + (int) 6.97 = 8, and 255 gives 15. A negative gobo draws
                        // neither beam branch, only the lens.
                        poseStack.m_252880_(0.5f, 1.28f, -0.265f);

                        // Nombre de cônes en fonction de gobo
                        int numCones = 2 + (int) ((gobo - 1) / 255f * 14);

                        float minConeAngle = 1f * (float) Math.PI / 180f; // ~1°
                        float maxConeAngle = 45f * (float) Math.PI / 180f; // ~45°
                        float zoomValue    = blockEntity.getPrevZoom()
                                + (blockEntity.getZoom() - blockEntity.getPrevZoom()) * tickDelta;
                        // Zoom is interpolated and mapped linearly from 1 to 45 degrees in
                        // radians, e.g. zoom 0 gives about 0.0175 and zoom 255 gives about 0.785.
                        float finalConeAngle = minConeAngle + (maxConeAngle - minConeAngle) * (zoomValue / 255f);

                        // Si le Gobo est en rotation, on applique la rotation
                        if (blockEntity.getGoboSpin() > 0) {
                            // The gobo rotation is applied only while spin is positive, and inside
                            // this branch's own m_85836_ block so the lens below is unaffected.
                            poseStack.m_252781_(Axis.f_252403_.m_252977_(blockEntity.getGoboRotation()));
                        }

                        // Gobo cones start narrower but thicker than the plain beam (0.07 and 0.01
                        // against 0.17 and 0.007).
                        float coneRadiusStart = 0.07f;
                        float beamThickness   = 0.01f;
                        float length          = (float) blockEntity.getDistance();

                        renderGoboBeams(
                                beamConsumer,
                                poseStack,
                                blockEntity,
                                camera,
                                opacity,
                                coneRadiusStart,
                                length,
                                color,
                                beamThickness,
                                numCones,
                                finalConeAngle
                        );
                        poseStack.m_85849_();
                    }

                    // ----- Dessin de la lentille et du glow -----
                    poseStack.m_85836_();
                    // The lens glow uses the same lens point as the beams, so glow and cone origin
                    // line up.
                    poseStack.m_252880_(0.5f, 1.28f, -0.265f);
                    renderLensGlow(beamConsumer, poseStack, color, 0.28f);
                    poseStack.m_85849_();

                    // renderLens receives the lens offsets as arguments instead of a
                    // pre-translated stack, so it runs after the glow's m_85849_ has restored the
                    // stack.
                    renderLens(bufferSource, poseStack, opacity, color, 0.28f, 0.5f, 1.28f, -0.265f);

                    poseStack.m_85849_();
                }

                @Override
                public Vec3 getPos(float v) {
                    // Ignores its argument and always returns a value derived from the block
                    // entity's m_58899_ position.
                    return blockEntity.m_58899_().m_252807_();
                }
            });
        }
    }

    /**
     * Méthode pour préparer le poseStack (orientation, pan et tilt du projecteur).
     */
    @Override
    public void preparePoseStack(SearchlightBlockEntity blockEntity, PoseStack poseStack, Direction facing, float tickDelta,
                                 boolean mirrored, BlockState state, boolean isHanging) {
        // Centrer localement
        poseStack.m_252880_(0.5f, 0, 0.5f);

        // Gérer l'orientation (suspension et facing)
        if (isHanging) {
            // Repeats the hang rotation from renderModel step for step, so the beam origin follows
            // the drawn model.
            var direction = state.m_61143_(HangableBlock.HANG_DIRECTION);
            poseStack.m_85837_(0, 0.5, 0);
            if (direction.m_122434_() != Direction.Axis.Y) {
                if (direction.m_122434_() == Direction.Axis.Z) {
                    if (direction == Direction.SOUTH) {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
                        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
                    }
                } else {
                    if (direction == Direction.EAST) {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(-90));
                    } else {
                        poseStack.m_252781_(Axis.f_252393_.m_252977_(90));
                    }
                }
            }
            poseStack.m_85837_(0, -0.5, 0);
        }
        // Facing is again applied after hanging and before the offsets, in the same order as in
        // renderModel.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5f, 0, -0.5f);

        // Transformations spécifiques à l'état
        if (isHanging) {
            // Uses the same structure offsets, or the fixed 0.19 lift, and the shared 0.08 drop as
            // renderModel, so hanging beams sit where the model is drawn.
            var structure = blockEntity.getSupportingStructure();
            if (structure.isPresent()) {
                var transform = blockEntity.getFixture().getTransforms(state, structure.get());
                poseStack.m_252880_(transform[0], transform[1], transform[2]);
            } else {
                poseStack.m_85837_(0, 0.19, 0);
            }
            poseStack.m_85837_(0, -0.08, 0);
        }
        // The mirror step matches renderModel, so a mirrored fixture's beam leaves from the
        // mirrored lens.
        if (mirrored) {
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
            poseStack.m_85837_(-0.5, -0.5, -0.5);
        }

        // Pan
        var panPos = blockEntity.getFixture().getPanRotationPosition();
        // Pan and tilt are applied about the same pivots and with the same interpolation as the
        // model, leaving the stack in the tilt part's frame for the lens offsets.
        poseStack.m_252880_(panPos[0], panPos[1], panPos[2]);
        var lastPan = blockEntity.getPrevPan();
        var pan = blockEntity.getPan();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                lastPan + (pan - lastPan) * tickDelta));
        poseStack.m_252880_(-panPos[0], -panPos[1], -panPos[2]);

        // Tilt
        var tiltPos = blockEntity.getFixture().getTiltRotationPosition();
        poseStack.m_252880_(tiltPos[0], tiltPos[1], tiltPos[2]);
        var lastTilt = blockEntity.getPrevTilt();
        var tilt = blockEntity.getTilt();
        // Uses the same mirrored or unmirrored base tilt as renderModel, so the beam direction
        // matches the drawn tilt model.
        if (mirrored) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-180));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(180));
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                lastTilt + (tilt - lastTilt) * tickDelta));
        poseStack.m_252880_(-tiltPos[0], -tiltPos[1], -tiltPos[2]);
    }
}
