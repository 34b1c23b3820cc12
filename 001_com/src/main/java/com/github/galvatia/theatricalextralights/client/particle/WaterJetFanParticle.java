/*
 * Client-side water particle sprayed as a flat fan around the horizontal heading given by the
 * spawn velocity. The vertical spawn speed acts as intensity: clamped to 0..1 and scaled, it sets
 * both the upward speed and the horizontal speed, while vx and vz only choose the heading and are
 * not added to the velocity. Thickness sets the drawn size, and the options' intensity is passed
 * in but not used for motion. Each tick the base class applies gravity and motion, then alpha
 * fades linearly over the 70-tick life and the sprite frame follows age.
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
public class WaterJetFanParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float rollSpeed;

    public static ParticleProvider<WaterJetParticleOptions> provider(SpriteSet spriteSet) {
        return (options, level, x, y, z, vx, vy, vz) ->
                new WaterJetFanParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, spriteSet);
    }

    protected WaterJetFanParticle(ClientLevel world, double x, double y, double z,
                               double vx, double vy, double vz,
                               float intensity, float thickness, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // ---------------------------------------------------
        // Épaisseur (0.0 → 1.0)
        // ---------------------------------------------------
        thickness = Mth.m_14036_(thickness, 0.02f, 1.0f);

        // ---------------------------------------------------
        // Taille du sprite affecte l’épaisseur visuelle
        // ---------------------------------------------------
        this.m_107250_(0.1f, 0.1f);

        float minSize = 0.05f;
        float maxSize = 0.75f;
        // Size runs from 0.064 at the clamped minimum thickness to 0.75 at thickness 1.
        this.f_107663_ = minSize + (maxSize - minSize) * thickness;

        // ---------------------------------------------------
        // Lifetime et physique
        // ---------------------------------------------------
        this.f_107225_ = 70;
        this.f_107226_ = 1.4f; // gravité
        // Physics is off, so the spray passes through blocks.
        this.f_107219_ = false;

        // ---------------------------------------------------
        // Direction en éventail autour de la direction horizontale de la source
        // ---------------------------------------------------

        // --- Vitesse dérivée de vy ---

        // clamp de vy entre 0 et 1
        double intensityClamped = Mth.m_14008_(vy, 0.0, 1.0);

        // For example, vy 0.5 gives 0.3 upward; vy at or below 0 gives no launch speed, and
        // anything above 1 is capped at 0.6.
        double verticalSpeed = intensityClamped * 0.6;

        // --- Direction horizontale issue de la source ---
        
        Vec3 dir = new Vec3(vx, 0, vz);
        // A squared length below 1e-4 means a horizontal speed under 0.01, and then the heading
        // falls back to +Z so normalising never works on a near-zero vector.
        if (dir.m_82556_() < 1e-4) {
            // fallback stable si vx==vz==0
            dir = new Vec3(0.0, 0.0, 1.0);
        }
        dir = dir.m_82541_(); // normalise

        // perpendiculaire horizontale (pour élargir l'éventail)
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // rotation 90°
        double spread = 0.4; // largeur de l'éventail (0.0 = aucune, 1.0 = ±axe perpendiculaire)
        // The factor is uniform in −0.4..0.4, and adding it along the side vector tilts the
        // heading by up to atan(0.4) ≈ 21.8° either way.
        double factor = (Math.random() * 2.0 - 1.0) * spread;
        // Normalising after the offset keeps the horizontal speed the same for every tilt.
        Vec3 finalDir = dir.m_82549_(side.m_82490_(factor)).m_82541_(); // normalisé

        // composante horizontale finale, même vitesse que la verticale
        this.f_107215_ = finalDir.f_82479_ * verticalSpeed;
        // Vertical speed replaces vy rather than adding to it; with vy 0.5 and heading +Z at
        // factor 0 the velocity is (0, 0.3, 0.3), a 45° rise.
        this.f_107216_ = verticalSpeed;
        this.f_107217_ = finalDir.f_82481_ * verticalSpeed;

        

        // Picks the first sprite frame for age 0.
        this.m_108339_(spriteSet);

        // Random rotation
        this.f_107231_ = (float) (Math.random() * 6.0 * Math.PI);
        // The previous roll matches the start so the first frame does not interpolate from zero.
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

        // Fading stops once the base tick has removed the particle.
        if (!this.f_107220_) {
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            // Alpha reaches 0.5 at age 35 and nears 0 on the last tick.
            this.f_107230_ = 1.0f - lifeRatio;
            this.m_108339_(this.spriteSet);
        }
    }
}
