/*
 * Creates and animates a client-side water jet particle. The nested provider builds one particle
 * per spawn call. The constructor sizes it from its vertical speed, adds a random drift to the
 * velocity and picks a random starting roll. Each tick then fades it by age, advances the roll and
 * picks from the sprite set again.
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

/**
 * Water jet particle for moving fixtures: spawned with the given velocity plus a small random drift, sized by the
 * vertical speed, spinning with a random roll speed and fading out over its lifetime.
 */
@OnlyIn(value = Dist.CLIENT)
public class WaterMovingJetParticle extends TextureSheetParticle {
    private final SpriteSet spriteSet;
    private final float rollSpeed;
    private float targetIntensity;
    private float currentIntensity;

    public static WaterMovingJetParticleProvider provider(SpriteSet spriteSet) {
        return new WaterMovingJetParticleProvider(spriteSet);
    }

    public static class WaterMovingJetParticleProvider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet spriteSet;

        public WaterMovingJetParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new WaterMovingJetParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, spriteSet);
        }
    }

    protected WaterMovingJetParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);

        this.spriteSet = spriteSet;
        this.m_107250_(0.1F, 0.1F);
        this.targetIntensity = (float)vy;
        this.currentIntensity = this.targetIntensity;

        float minSize = 0.03F;
        float maxSize = 0.15F;
        // Size scales with intensity
        this.f_107663_ = minSize + (maxSize - minSize) * this.currentIntensity;
        this.f_107225_ = 60; // Lifetime: 60 ticks (3 seconds)
        this.f_107226_ = 1.4F; // Gravity multiplier

        this.f_107219_ = false; // No block collision

        // Small random drift added to the spawn velocity
        double diffusionScale = 0.05;
        // Math.random() - 0.05 lies in [-0.05, 0.95), so scaled X and Z drift lies in [-0.0025,
        // 0.0475); vertical drift is upward only, up to 0.09.
        this.f_107215_ = vx + (Math.random() - 0.05) * diffusionScale;
        this.f_107216_ = vy + Math.random() * 0.09;
        this.f_107217_ = vz + (Math.random() - 0.05) * diffusionScale;

        // Sprite and random initial roll
        this.m_108339_(spriteSet);
        this.f_107231_ = (float)(Math.random() * 6.0 * Math.PI);
        // Matching the previous roll to the starting roll means no spin is interpolated before the
        // first tick.
        this.f_107204_ = this.f_107231_;
        // Per-tick roll change in [-0.2, 0.2), so particles spin either way.
        this.rollSpeed = (float)(Math.random() * 0.4 - 0.2);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (!this.f_107220_) {
            // Alpha falls linearly with age: at age 30 of the 60-tick lifetime it is 1 - 0.5 =
            // 0.5.
            float lifeRatio = (float)this.f_107224_ / (float)this.f_107225_;
            float alpha = 1.0f - lifeRatio;
            this.f_107230_ = alpha;

            // Update rotation
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.rollSpeed;

            this.m_108339_(this.spriteSet);
        }
    }
}
