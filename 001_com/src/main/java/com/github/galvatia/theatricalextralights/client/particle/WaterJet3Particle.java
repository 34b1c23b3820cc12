package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The spray of WaterJet4Particle on a narrower cone: 12° here, 8° in WaterJet2Particle and 4° in
 * WaterJet1Particle. Each particle draws one heightTarget that raises its upward speed and narrows
 * its sideways drift.
 */
@OnlyIn(Dist.CLIENT)
public class WaterJet3Particle extends TextureSheetParticle {

    private final SpriteSet spriteSet;

    protected WaterJet3Particle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz,
                                float intensity, float thickness, SpriteSet spriteSet) {
        // The default cone is 12°. tan 12° ≈ 0.213, times 0.13, gives the widest sideways speed,
        // about 0.028, at heightTarget 0.
        this(world, x, y, z, vx, vy, vz, intensity, thickness, 12, spriteSet);
    }

    protected WaterJet3Particle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz,
                                float intensity, float thickness, double coneAngleDeg, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        this.m_107250_(0.1f, 0.1f);
        // Thickness 0.02..1 gives a quad size of 0.064..0.75.
        this.f_107663_ = 0.05f + 0.70f * Mth.m_14036_(thickness, 0.02f, 1.0f);

        // The lifetime is 70 ticks, and the fade in m_5989_ divides by it.
        this.f_107225_ = 70;
        this.f_107226_ = 1.4f;
        this.f_107219_ = false;

        // The direction is uniform around the vertical, so the spray is round about the jet.
        double angle = Math.random() * 2.0 * Math.PI;
        // One draw sets both the upward gain and the drift cut, so high shots are always narrow
        // ones too.
        double heightTarget = Math.random();
        // The highest shots (heightTarget 1) rise straight up; the lowest drift the most.
        double horizontalSpeed = Math.tan(Math.toRadians(coneAngleDeg)) * (1.0 - heightTarget) * 0.65 * 0.2;

        this.f_107215_ = vx + Math.cos(angle) * horizontalSpeed;
        this.f_107217_ = vz + Math.sin(angle) * horizontalSpeed;
        // Intensity scales only the added upward speed. heightTarget 0.5 and intensity 1 give vy +
        // 0.45, while intensity 0 leaves vy as given.
        this.f_107216_ = vy + (0.1 + heightTarget * 0.7) * intensity;

        this.m_108339_(spriteSet);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // At age 35 of 70 the alpha is 0.5, and it reaches 0 at age 70.
        if (!this.f_107220_) {
            // Fades from 1 to 0 over the lifetime.
            this.f_107230_ = 1.0f - (float) this.f_107224_ / this.f_107225_;
            // The sprite is picked again from the set each tick, as in the constructor.
            this.m_108339_(this.spriteSet);
        }
    }
}
