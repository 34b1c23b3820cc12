package com.github.galvatia.theatricalextralights.client.blockentities;

import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.LensRenderTypes;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.github.galvatia.theatricalextralights.client.render.beam.BeamRenderData;
import com.github.galvatia.theatricalextralights.client.render.beam.VolumetricBeamRenderer;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;
import dev.imabad.theatrical.config.TheatricalConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Base of the mod's renderers that draw their own beams, glow and lens (from their beforeRenderBeam,
 * mostly in a lazy render): flat 2D beams facing the camera, 4D beams of crossed planes, the spread
 * beams of a gobo, volumetric cones, the glow at the lens and the lens quad. Beams leave the pose's
 * origin along its -z axis; thicknesses are half widths in blocks, alpha runs 0..1.
 */
public abstract class ExtraLightsFixtureRenderer<T extends BaseLightBlockEntity> extends FixtureRenderer<T> {
    private final VolumetricBeamRenderer volumetricBeams = new VolumetricBeamRenderer();

    public ExtraLightsFixtureRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /** The subclasses draw every beam themselves (a gobo replaces the main beam), so the parent's plain beam is not drawn. */
    @Override
    protected void renderBeam(T blockEntity, Fixture fixture, PoseStack poseStack, VertexConsumer beam, float partialTicks) {
    }

    /**
     * A flat beam turned about its axis to face the camera (which is at the origin of the camera-relative
     * pose), startThickness at the lens and endThickness at length.
     */
    protected void renderLightBeam2D(VertexConsumer vertexConsumer, PoseStack poseStack, T blockEntity, Camera camera, float alpha,
                                     float endThickness, float length, int rgb, float startThickness) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // The camera sits at the origin of the camera-relative space, so inverting the pose gives
        // the eye's position in the beam's local space.
        Vector3f eye = new Matrix4f(m).invert().transformPosition(new Vector3f());
        // Across the beam and across the line of sight: the cross product of the axis (-z) and the way to the eye.
        float sx = eye.y, sy = -eye.x, across = (float) Math.sqrt(sx * sx + sy * sy);
        // When the eye lies on the beam axis, both components are 0 and dividing would give NaN,
        // so the plane falls back to the x direction.
        if (across == 0) {
            sx = 1;
            across = 1;
        }
        // Normalised to unit length, so the thicknesses stay half widths in blocks.
        plane(vertexConsumer, poseStack, sx / across, sy / across, alpha, endThickness, length, rgb, startThickness);
    }

    /** A beam of four planes crossed about its axis, 45 degrees apart, seen from every side. */
    protected void renderLightBeam4D(VertexConsumer vertexConsumer, PoseStack poseStack, T blockEntity, float partialTick, float alpha,
                                     float endThickness, float length, int rgb, float startThickness) {
        for (int i = 0; i < 4; i++) {
            // Angles of 0, 45, 90 and 135 degrees. Each plane reaches both sides of the axis, so
            // four planes give eight evenly spaced edges.
            double angle = Math.PI / 4 * i;
            plane(vertexConsumer, poseStack, (float) Math.cos(angle), (float) Math.sin(angle), alpha, endThickness, length, rgb, startThickness);
        }
    }

    /** The beams a gobo cuts: beamCount flat beams evenly turned about the axis, each leaning out by spreadAngle (radians). */
    protected void renderGoboBeams(VertexConsumer vertexConsumer, PoseStack poseStack, T blockEntity, Camera camera, float alpha,
                                   float endThickness, float length, int rgb, float startThickness, int beamCount, float spreadAngle) {
        for (int i = 0; i < beamCount; i++) {
            // Pushed and popped per beam, so each beam's turn starts from the same pose instead of
            // adding to the one before.
            poseStack.m_85836_();
            // Even turns about the axis: a beamCount of 4 gives 0, 90, 180 and 270 degrees. A
            // beamCount of 0 draws nothing.
            poseStack.m_252781_(Axis.f_252403_.m_252961_((float) (2 * Math.PI * i / beamCount)));
            poseStack.m_252781_(Axis.f_252529_.m_252961_(spreadAngle));
            renderLightBeam2D(vertexConsumer, poseStack, blockEntity, camera, alpha, endThickness, length, rgb, startThickness);
            poseStack.m_85849_();
        }
    }

    /** The glow of the lit lens: a square of half size size at the pose's origin, in the light's colour. */
    protected void renderLensGlow(VertexConsumer vertexConsumer, PoseStack poseStack, int rgb, float size) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // Unpacks 0xRRGGBB, so 0xFFB000 gives r 255, g 176 and b 0.
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        // The glow is always fully opaque, whatever the beam's alpha.
        addVertex(vertexConsumer, m, n, r, g, b, 255, -size, size, 0);
        addVertex(vertexConsumer, m, n, r, g, b, 255, size, size, 0);
        addVertex(vertexConsumer, m, n, r, g, b, 255, size, -size, 0);
        addVertex(vertexConsumer, m, n, r, g, b, 255, -size, -size, 0);
    }

    /** The lens (when the lens option is on): a textured square of half size radius at (x, y, z) in the pose, in the light's colour at alpha. */
    protected void renderLens(MultiBufferSource buffers, PoseStack poseStack, float alpha, int rgb, float radius, float x, float y, float z) {
        // Returns before taking a buffer, so with the option off nothing is drawn and the pose is
        // left untouched.
        if (!TheatricalExtraLightsConfig.shouldRenderLens()) {
            return;
        }
        VertexConsumer lens = buffers.m_6299_(LensRenderTypes.LENS);
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // The cast truncates, so an alpha of 0.5 gives 127.
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF, a = (int) (alpha * 255);
        // 0xF000F0 is the full-bright packed light, so the lens ignores the light around it.
        lens.m_252986_(m, -radius, radius, 0).m_6122_(r, g, b, a).m_7421_(0, 0).m_85969_(0xF000F0).m_5752_();
        lens.m_252986_(m, radius, radius, 0).m_6122_(r, g, b, a).m_7421_(1, 0).m_85969_(0xF000F0).m_5752_();
        lens.m_252986_(m, radius, -radius, 0).m_6122_(r, g, b, a).m_7421_(1, 1).m_85969_(0xF000F0).m_5752_();
        lens.m_252986_(m, -radius, -radius, 0).m_6122_(r, g, b, a).m_7421_(0, 1).m_85969_(0xF000F0).m_5752_();
        poseStack.m_85849_();
    }

    /**
     * A cone of light from the lens, beamPose being the lens in the fixture's block space: it opens at the
     * angle between minAngleDeg (focus 0) and maxAngleDeg (focus 1), radius wide at the lens, scaled by
     * scaleX across and scaleY along, as long as the block entity's beam reaches, textured with the gobo.
     * With the volumetric option it is drawn as a volumetric beam, without as a plain 2D or 4D beam.
     */
    protected void submitVolumetricBeam(T blockEntity, PoseStack beamPose, float partialTicks, float minAngleDeg, float maxAngleDeg,
                                        GoboLibrary gobo, int goboIndex, float focus, float scaleX, float scaleY, int beamIndex,
                                        int rgb, float intensity, float radius) {
        // A copy taken now, so the lazy render below still uses this pose after beamPose has been
        // changed or popped.
        Matrix4f local = new Matrix4f(beamPose.m_85850_().m_252922_());
        // The tangent of the angle between minAngleDeg and maxAngleDeg at this focus. For example,
        // 10 and 30 at focus 0.5 give tan 20° ≈ 0.364.
        float tanHalfAngle = (float) Math.tan(Math.toRadians(minAngleDeg + (maxAngleDeg - minAngleDeg) * focus));
        float length = (float) blockEntity.getDistance();
        if (TheatricalExtraLightsConfig.isVolumetricBeamEnabled()) {
            ResourceLocation texture = gobo.getTexture(goboIndex);
            // A gobo with no texture falls back to a fixed texture, so the volumetric beam always
            // has one.
            if (texture == null) {
                texture = new ResourceLocation("theatricalextralights", "textures/empty_fallback.png");
            }
            // The columns of local give the lens position (translation), the beam direction (minus
            // the z axis) and the two across axes (x and y). The axes are normalised so the pose's
            // scale does not stretch them.
            volumetricBeams.render(new BeamRenderData(blockEntity.m_58899_(), new Vec3(local.m30(), local.m31(), local.m32()),
                    new Vec3(-local.m20(), -local.m21(), -local.m22()).m_82541_(),
                    new Vec3(local.m00(), local.m01(), local.m02()).m_82541_(), new Vec3(local.m10(), local.m11(), local.m12()).m_82541_(),
                    focus, length, tanHalfAngle, rgb, intensity, texture, blockEntity.getGoboRotation(), blockEntity.m_58904_(),
                    scaleX, scaleY, radius), beamPose);
            // The volumetric path replaces the plain beam; no lazy render is added.
            return;
        }
        // For example, radius 0.2, scaleX 1, scaleY 1, length 10 and tan 0.364 give start 0.2 and
        // end 3.84.
        float start = radius * scaleX;
        float end = start + length * scaleY * tanHalfAngle * scaleX;
        // Scaled by the client beam opacity, so intensity 1 draws at exactly that opacity.
        float alpha = intensity * TheatricalConfig.INSTANCE.CLIENT.beamOpacity.floatValue();
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
                // The lazy render's pose is camera-relative, so the block is placed at its offset
                // from the camera.
                Vec3 at = Vec3.m_82528_(blockEntity.m_58899_()).m_82546_(camera.m_90583_());
                poseStack.m_85836_();
                // Moves to the block first, then applies local in block space.
                poseStack.m_85850_().m_252922_().translate((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_).mul(local);
                // The normal matrix takes the 3x3 part of local, so normals turn with the beam.
                poseStack.m_85850_().m_252943_().mul(new Matrix3f(local));
                VertexConsumer beam = bufferSource.m_6299_(Beam2DRenderTypes.getBeam());
                if (TheatricalExtraLightsConfig.shouldRender2DBeam()) {
                    renderLightBeam2D(beam, poseStack, blockEntity, camera, alpha, end, length * scaleY, rgb, start);
                } else {
                    renderLightBeam4D(beam, poseStack, blockEntity, partialTick, alpha, end, length * scaleY, rgb, start);
                }
                poseStack.m_85849_();
            }

            @Override
            public Vec3 getPos(float partialTick) {
                return blockEntity.m_58899_().m_252807_();
            }
        });
    }

    /** One beam plane through the axis, spread along (dx, dy): a quad from the lens to length. */
    private void plane(VertexConsumer vertexConsumer, PoseStack poseStack, float dx, float dy, float alpha, float endThickness, float length,
                       int rgb, float startThickness) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF, a = (int) (alpha * 255);
        // Two corners at the lens with startThickness and two at -length with endThickness, in
        // order around the quad.
        addVertex(vertexConsumer, m, n, r, g, b, a, -dx * startThickness, -dy * startThickness, 0);
        addVertex(vertexConsumer, m, n, r, g, b, a, dx * startThickness, dy * startThickness, 0);
        addVertex(vertexConsumer, m, n, r, g, b, a, dx * endThickness, dy * endThickness, -length);
        addVertex(vertexConsumer, m, n, r, g, b, a, -dx * endThickness, -dy * endThickness, -length);
    }
}
