package com.github.galvatia.theatricalextralights.client.render.beam;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.config.TheatricalConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a volumetric beam: a cone of light from the lens, textured with the gobo (turned by the gobo
 * rotation), in the light's colour, as opaque as its intensity times the beam opacity at the lens and
 * fading out towards its end. Like the other translucent beams it is drawn in the lazy pass after the
 * block entities, placed from the block position and the camera; the block entity's pose stack is not
 * kept for it.
 */
public class VolumetricBeamRenderer {
    /** Sides of the cone. */
    private static final int SIDES = 8;

    /** The render type volumetric beams are drawn with, textured with the gobo. */
    public static RenderType renderType(ResourceLocation goboTexture) {
        return RenderType.m_110497_(goboTexture);
    }

    public void render(BeamRenderData data, PoseStack poseStack) {
        // The beam is queued rather than drawn now. The lazy pass places it from data and the
        // camera, so poseStack is not used.
        LazyRenderers.addLazyRender(new LazyRenderers.LazyRenderer() {
            @Override
            public void render(MultiBufferSource.BufferSource bufferSource, PoseStack lazyPose, Camera camera, float partialTick) {
                // This is the offset from the camera to the block's corner, which origin and the
                // axes are measured from.
                Vec3 at = Vec3.m_82528_(data.pos()).m_82546_(camera.m_90583_());
                // The lazy pose's matrix is copied, so this translation does not carry over to
                // other lazy renders.
                Matrix4f m = new Matrix4f(lazyPose.m_85850_().m_252922_()).translate((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_);
                draw(bufferSource.m_6299_(renderType(data.goboTexture())), m, data);
            }

            @Override
            public Vec3 getPos(float partialTick) {
                // The lazy pass is given the block's centre as the beam's position.
                return data.pos().m_252807_();
            }
        });
    }

    private static void draw(VertexConsumer vc, Matrix4f m, BeamRenderData data) {
        float length = data.length() * data.lengthScale();
        float r0 = data.startRadius() * data.widthScale();
        // The far radius grows by length times the cone's tangent. startRadius 0.1, length 10, tan
        // 0.2 and both scales 1 give r1 = 2.1.
        float r1 = r0 + length * data.tanHalfAngle() * data.widthScale();
        // The cast truncates, so intensity 1 and beam opacity 0.5 give 127.5, which becomes 127.
        int alpha = (int) (data.intensity() * TheatricalConfig.INSTANCE.CLIENT.beamOpacity.floatValue() * 255);
        Vec3 end = data.origin().m_82549_(data.beamDir().m_82490_(length));
        // The gobo turn is a fraction of the texture's width: 90° shifts u by 0.25.
        float turn = data.goboRotationDeg() / 360f;
        for (int i = 0; i < SIDES; i++) {
            double a0 = 2 * Math.PI * i / SIDES, a1 = 2 * Math.PI * (i + 1) / SIDES;
            float u0 = (float) i / SIDES + turn, u1 = (float) (i + 1) / SIDES + turn;
            // Each side is one quad. Its two corners at the lens have full alpha and its two at
            // the end have 0, so the beam fades along its length.
            vertex(vc, m, data, data.origin(), a0, r0, alpha, u0, 0);
            vertex(vc, m, data, data.origin(), a1, r0, alpha, u1, 0);
            vertex(vc, m, data, end, a1, r1, 0, u1, 1);
            vertex(vc, m, data, end, a0, r1, 0, u0, 1);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, BeamRenderData data, Vec3 centre, double angle, float radius, int alpha, float u, float v) {
        // This is a ring in the lens plane. axisU and axisV need to be perpendicular unit vectors,
        // or the cone comes out skewed or mis-sized.
        Vec3 p = centre.m_82549_(data.axisU().m_82490_(Math.cos(angle) * radius)).m_82549_(data.axisV().m_82490_(Math.sin(angle) * radius));
        int rgb = data.rgb();
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, alpha)
                .m_7421_(u, v)
                .m_85969_(0xF000F0)
                .m_5752_();
    }
}
