/*
 * Builds a client-side water jet particle whose launch velocity lies in a narrow upward cone. A
 * random height fraction both raises its vertical speed and shrinks its sideways spread, so high
 * particles rise nearly straight and low ones spread wider. The static provider turns
 * WaterJetParticleOptions into an instance, passing intensity and thickness, and thickness drives
 * the drawn size. Each tick the base class moves the particle under gravity, then the particle
 * fades linearly to zero alpha over its 70-tick life and picks its sprite frame by age.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WaterJet4Particle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private float thickness;
    private final float rollSpeed;

    /**
     * Returns a provider lambda that captures the sprite set and forwards intensity and thickness
     * from the options; the options' cone angle is not passed.
     */
    public static ParticleProvider<WaterJetParticleOptions> provider(SpriteSet spriteSet) {
        return (options, level, x, y, z, vx, vy, vz) ->
                new WaterJet4Particle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, spriteSet);
    }

    protected WaterJet4Particle(ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz,
                               float intensity, float thickness, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // ---------------------------------------------------
        // Épaisseur (0.0 → 1.0)
        // ---------------------------------------------------
        this.thickness = Mth.m_14036_(thickness, 0.02f, 1.0f);

        // ---------------------------------------------------
        // Taille du sprite affecte l’épaisseur visuelle
        // ---------------------------------------------------
        this.m_107250_(0.1f, 0.1f);

        float minSize = 0.05f;
        float maxSize = 0.75f;
        // Visual quad size grows linearly with the clamped thickness: 0.5 gives 0.05 + 0.7 × 0.5 =
        // 0.40, and the 0.02 floor gives 0.064.
        this.f_107663_ = minSize + (maxSize - minSize) * this.thickness;

        // ---------------------------------------------------
        // Lifetime et physique
        // ---------------------------------------------------
        this.f_107225_ = 70;
        this.f_107226_ = 1.4f; // gravité
        // With physics off, the particle passes through blocks instead of stopping on them.
        this.f_107219_ = false;

        // ---------------------------------------------------
        // Direction cône tridimensionnel
        // ---------------------------------------------------

        double angle = Math.random() * 2.0 * Math.PI;

        // Valeur aléatoire entre 0.0 et 1.0
        double heightTarget = Math.random();

        // Paramètre de base : distance max à 0.0
        double coneWidth = 0.65;

        // Angle fixe du cône
        double coneAngle = Math.toRadians(18);

        // Rayon du disque à la hauteur t
        double spreadRadius = Math.tan(coneAngle) * (1.0 - heightTarget) * coneWidth;

        // Trajectoire latérale ≤ rayon du disque
        double horizontalSpeed = spreadRadius * 0.2; // multiplicateur global

        // XZ plane = disque SEULEMENT
        this.f_107215_ = vx + Math.cos(angle) * horizontalSpeed;
        // With tan(18°) ≈ 0.325, the sideways speed is about 0.042 × (1 − heightTarget). For
        // example, heightTarget 0.5 with intensity 1 gives 0.021 sideways and 0.1 + 0.35 = 0.45
        // extra upward speed, so faster-rising particles stay narrower.
        this.f_107217_ = vz + Math.sin(angle) * horizontalSpeed;

        // Vertical
        this.f_107216_ = vy + (0.1 + heightTarget * 0.7) * intensity;

        this.m_108339_(spriteSet);

        // Rotation initiale + vitesse aléatoire
        this.f_107231_ = (float) (Math.random() * 6.0 * Math.PI);
        // The previous roll matches the starting roll so the first rendered frame does not
        // interpolate from zero.
        this.f_107204_ = this.f_107231_;
        this.rollSpeed = (float) (Math.random() * 0.4 - 0.2);
    }


    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Fading stops once the base tick has removed the particle at the end of its life.
        if (!this.f_107220_) {
            // Alpha falls linearly with age: at age 35 of 70 it is 0.5, and it nears 0 on the last
            // tick.
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            this.f_107230_ = 1.0f - lifeRatio;
            // Advances the sprite frame to match the current age fraction.
            this.m_108339_(this.spriteSet);
        }
    }
}
