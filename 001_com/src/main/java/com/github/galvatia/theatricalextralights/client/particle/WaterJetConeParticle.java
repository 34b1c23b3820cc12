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

/**
 * Spray on a cone whose opening comes from coneAngleDeg; intensity sets only the speed.
 */
@OnlyIn(Dist.CLIENT)
public class WaterJetConeParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float rollSpeed;

    public static ParticleProvider<WaterJetParticleOptions> provider(SpriteSet spriteSet) {
        return (options, level, x, y, z, vx, vy, vz) ->
                new WaterJetConeParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, options.coneAngle, spriteSet);
    }

    protected WaterJetConeParticle(ClientLevel world, double x, double y, double z,
            double vx, double vy, double vz,
            float intensity, float thickness,
            float coneAngleDeg, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // ---------------------------------------------------
        // Taille du sprite affecte l'épaisseur visuelle
        // ---------------------------------------------------
        this.m_107250_(0.1f, 0.1f);

        float minSize = 0.05f;
        float maxSize = 0.75f;
        // Thickness 1.0 gives the largest value, 0.75; 0.02 gives 0.064.
        this.f_107663_ = minSize + (maxSize - minSize) * Mth.m_14036_(thickness, 0.02f, 1.0f);

        // ---------------------------------------------------
        // Lifetime et physique
        // ---------------------------------------------------
        this.f_107225_ = 70;
        this.f_107226_ = 1.4f;
        this.f_107219_ = false;

        // ---------------------------------------------------
        // Direction cône tridimensionnel
        // ---------------------------------------------------

        // Normaliser l'angle du cône : 0° = horizontal, 90° = vertical
        float t = Mth.m_14036_(coneAngleDeg / 90.0f, 0f, 1f);

        // Angle actuel en radians (0 = vertical, PI/2 = horizontal)
        float halfAngleRad = Mth.m_14179_(t, (float) Math.PI / 2f, 0f);

        // Choisir un angle aléatoire dans le plan horizontal
        float azimuth = this.f_107223_.m_188501_() * 2.0f * (float) Math.PI;

        // Composantes de la direction sur la surface conique
        float radialComponent = Mth.m_14031_(halfAngleRad); // Composante horizontale
        // halfAngleRad follows coneAngleDeg / 90, so 45° gives t = 0.5. The same mapping is used
        // by the fog spray, while the bloom spray takes t from intensity instead.
        float verticalComponent = Mth.m_14089_(halfAngleRad); // Composante verticale
        
        // Direction sur la surface du cône
        Vec3 coneDirection = new Vec3(
                Mth.m_14089_(azimuth) * radialComponent, // Composante X (horizontale)
                verticalComponent,                   // Composante Y (verticale)
                Mth.m_14031_(azimuth) * radialComponent  // Composante Z (horizontale)
        ).m_82541_();

        // Vitesse liée à l'intensité
        float maxSpeed = 1.0f;
        // Intensity 1 gives 0.5, two thirds of the bloom's 0.75. The raw intensity is used here,
        // so values above 1 are not capped.
        float speed = intensity * maxSpeed * 0.5f;

        // Applique la vitesse finale en plus de la vitesse initiale
        this.f_107215_ = vx + coneDirection.f_82479_ * (double) speed;  // X
        // The incoming vx, vy and vz are kept and the cone velocity is added on top.
        this.f_107216_ = vy + coneDirection.f_82480_ * (double) speed;  // Y
        this.f_107217_ = vz + coneDirection.f_82481_ * (double) speed;  // Z

        // Called once the size and velocity are set. m_5989_ calls it again each tick with the
        // stored spriteSet.
        this.m_108339_(spriteSet);

        // Rotation initiale + vitesse aléatoire
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (2.0f * Math.PI);
        // Both fields start at the same value, drawn in [0, 2π).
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

        if (!this.f_107220_) {
            // The float cast avoids integer division. For example, 14 / 70 gives 0.2, leaving
            // f_107230_ at 0.8.
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            this.f_107230_ = 1.0f - lifeRatio;
            this.m_108339_(this.spriteSet);
        }
    }
}
