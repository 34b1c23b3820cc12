/*
 * Client-side water particle launched along the surface of a cone whose opening depends on
 * intensity: low intensity sends it out flat, high intensity sends it straight up, and the same
 * intensity also scales its speed. Thickness sets the visual size, and gravity pulls it down each
 * tick. Alpha fades to zero over 70 ticks while the sprite frame follows age. The provider passes
 * intensity, thickness and cone angle from the options, but the constructor derives the tilt from
 * intensity alone.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WaterJetBloomParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float rollSpeed;

    public static ParticleProvider<WaterJetParticleOptions> provider(SpriteSet spriteSet) {
        return (options, level, x, y, z, vx, vy, vz) ->
                new WaterJetBloomParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, options.coneAngle, spriteSet);
    }

    protected WaterJetBloomParticle(ClientLevel world, double x, double y, double z,
                                    double vx, double vy, double vz,
                                    float intensity, float thickness,
                                    float coneAngleDeg, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // ---------------------------------------------------
        // Taille du sprite affecte l’épaisseur visuelle
        // ---------------------------------------------------
        this.m_107250_(0.1f, 0.1f);

        float minSize = 0.05f;
        float maxSize = 0.75f;
        // Thickness is clamped to 0.02–1.0 first, so the size stays within 0.064–0.75.
        this.f_107663_ = minSize + (maxSize - minSize) * Mth.m_14036_(thickness, 0.02f, 1.0f);

        // ---------------------------------------------------
        // Lifetime et physique
        // ---------------------------------------------------
        this.f_107225_ = 70;
        // The base tick lowers vertical speed by 0.04 times this factor each tick, about 0.056
        // here.
        this.f_107226_ = 1.4f; // gravité
        this.f_107219_ = false;

        // ---------------------------------------------------
        // Direction cône tridimensionnel
        // ---------------------------------------------------

        // L'intensité règle l'inclinaison : 0.0 -> horizontal, 1.0 -> vertical
        float t = Mth.m_14036_(intensity, 0f, 1f); 

        // Angle actuel en radians
        float halfAngleRad = Mth.m_14179_(t, (float) Math.PI / 2f, 0f);

        // Choisir un angle aléatoire dans le plan horizontal
        float angle = this.f_107223_.m_188501_() * 2.0f * (float) Math.PI;

        // Composantes de la direction sur la surface conique
        float sinAngle = Mth.m_14031_(halfAngleRad);
        // The half-angle goes from π/2 at t = 0 to 0 at t = 1, so intensity 0.5 gives a 45°
        // half-angle with sine and cosine both about 0.707.
        float cosAngle = Mth.m_14089_(halfAngleRad);

        // The vector (cos·sin, cos, sin·sin) already has unit length, and the random azimuth
        // spreads particles evenly around the vertical axis.
        Vec3 dir =
                new Vec3(Mth.m_14089_(angle) * sinAngle, cosAngle, Mth.m_14031_(angle) * sinAngle).m_82541_(); // normalisé

        // Vitesse radiale
        float maxSpeed = 1.0f;
        // Speed uses the raw intensity, not the clamped t, so values above 1 keep the vertical
        // direction but launch faster.
        float speed = intensity * maxSpeed;
        // For example, intensity 0.5 gives speed 0.375, so about 0.265 goes upward and 0.265
        // outward.
        speed *= 0.75f;

        // Applique la vitesse finale
        this.f_107215_ = vx + dir.f_82479_ * (double) speed;
        this.f_107216_ = vy + dir.f_82480_ * (double) speed;
        this.f_107217_ = vz + dir.f_82481_ * (double) speed;

        // Picks the first sprite frame for age 0.
        this.m_108339_(spriteSet);

        // Rotation initiale + vitesse aléatoire
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (2.0f * Math.PI);
        // Starting roll is random in 0..2π from the particle's own random source, and the previous
        // roll is set to match it.
        this.f_107204_ = this.f_107231_;
        this.rollSpeed = this.f_107223_.m_188501_() * 0.4f - 0.2f;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Fading stops once the base tick has removed the particle.
        if (!this.f_107220_) {
            // Alpha falls linearly from 1 toward 0 over the 70-tick life, reaching 0.5 at age 35.
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            this.f_107230_ = 1.0f - lifeRatio;
            this.m_108339_(this.spriteSet);
        }
    }
}
