/*
 * Client-side water droplet for a plain particle type with no options. The vertical spawn speed
 * doubles as intensity: it sets the drawn size and also remains the base upward velocity. Its
 * nested provider builds one droplet for each spawn call. The constructor adds a small random
 * sideways drift and upward kick; each tick the base class moves the droplet under gravity, then
 * it fades linearly, spins by a fixed per-particle roll speed and updates its sprite frame by age.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class WaterJetParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float rollSpeed;
    private float targetIntensity;
    private float currentIntensity;

    public static WaterJetParticleProvider provider(SpriteSet spriteSet) {
        return new WaterJetParticleProvider(spriteSet);
    }

    /**
     * This nested provider serves SimpleParticleType; the top-level WaterJetParticleProvider
     * instead takes WaterJetParticleOptions.
     */
    public static class WaterJetParticleProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public WaterJetParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new WaterJetParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, spriteSet);
        }
    }

    protected WaterJetParticle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // Taille et vie
        this.m_107250_(0.1f, 0.1f);

        this.targetIntensity = (float) vy; // vy = intensité passée à la particule
        this.currentIntensity = targetIntensity;

        float minSize = 0.05f;
        float maxSize = 0.28f;
        // Size is not clamped: vy 0 gives 0.05, vy 1 gives 0.28, and a larger vy keeps growing.
        this.f_107663_ = minSize + (maxSize - minSize) * this.currentIntensity;

        this.f_107225_ = 70;
        this.f_107226_ = 1.4f; // gravité forte
        // Physics is off, so droplets pass through blocks.
        this.f_107219_ = false;

        // --- Direction vers le haut avec légère dispersion ---
        double spread = 0.02;
        // The offset (random − 0.12) × 0.02 lies in −0.0024..0.0176 on each horizontal axis.
        this.f_107215_ = vx + (Math.random() - 0.12) * spread;
        this.f_107216_ = vy + Math.random() * 0.12; // légère projection verticale
        this.f_107217_ = vz + (Math.random() - 0.12) * spread;

        this.m_108339_(spriteSet);

        // Rotation initiale aléatoire
        this.f_107231_ = (float) (Math.random() * 6.0 * Math.PI);
        this.f_107204_ = this.f_107231_;
        // Roll speed lies in −0.2..0.2 radians per tick and is added to the roll on every tick.
        this.rollSpeed = (float) (Math.random() * 0.4 - 0.2);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Fading and spinning stop once the base tick has removed the particle.
        if (!this.f_107220_) {
            // Fade out et rotation
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            // Alpha falls linearly from 1, reaching 0.5 at age 35 of 70.
            float alpha = 1.0f - lifeRatio;
            this.f_107230_ = alpha;
            // The roll is copied before the roll speed is added so rendering can interpolate
            // between the previous tick's roll and the new one.
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.rollSpeed;

            this.m_108339_(this.spriteSet);
        }
    }
}
