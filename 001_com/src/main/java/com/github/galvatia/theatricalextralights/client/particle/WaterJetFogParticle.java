/*
 * Client-side mist particle launched slowly along a cone whose half-angle comes from the options'
 * cone angle in degrees, from flat at 0° to straight up at 90°. Compared with the jet particles in
 * this package, it lives 65 to 89 ticks, has weaker gravity and launches at only 0.2 × intensity
 * on top of the spawn velocity. Thickness sets its size, and each tick alpha fades over the
 * particle's own lifetime while the sprite frame follows age.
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
public class WaterJetFogParticle extends TextureSheetParticle {

    private final SpriteSet spriteSet;
    private final float rollSpeed;

    public static ParticleProvider<WaterJetParticleOptions> provider(SpriteSet spriteSet) {
        return (options, level, x, y, z, vx, vy, vz) ->
                new WaterJetFogParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, options.coneAngle, spriteSet);
    }

    protected WaterJetFogParticle(ClientLevel world, double x, double y, double z,
                                    double vx, double vy, double vz,
                                    float intensity, float thickness,
                                    float coneAngleDeg, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;

        // --- Size / thickness ---
        this.m_107250_(0.1f, 0.1f);
        float minSize = 0.05f;
        float maxSize = 0.75f;
        // Thickness is clamped to 0.02–1.0, giving sizes from 0.064 to 0.75.
        this.f_107663_ = minSize + (maxSize - minSize) * Mth.m_14036_(thickness, 0.02f, 1.0f);

        // --- Fog-like behavior: plus durable ---
        this.f_107225_ = 65 + this.f_107223_.m_188503_(25); // 65..89 ticks
        // The base tick lowers vertical speed by 0.04 × 0.45 = 0.018 per tick, so mist hangs
        // longer than the jets.
        this.f_107226_ = 0.45f; // gravité faible
        this.f_107219_ = false; // pas de collisions

        // --- Cone direction ---
        // normalize angle
        float t = Mth.m_14036_(coneAngleDeg / 90.0f, 0f, 1f);
        // Angles outside 0..90 are clamped; 45° gives t = 0.5 and a π/4 half-angle, so the launch
        // direction rises at 45°.
        float halfAngleRad = Mth.m_14179_(t, (float) Math.PI / 2f, 0f);

        float angle = this.f_107223_.m_188501_() * 2.0f * (float) Math.PI;
        float sinA = Mth.m_14031_(halfAngleRad);
        float cosA = Mth.m_14089_(halfAngleRad);

        // The azimuth is uniform around the vertical axis, so particles form a ring at the chosen
        // tilt.
        Vec3 dir = new Vec3(Mth.m_14089_(angle) * sinA, cosA, Mth.m_14031_(angle) * sinA).m_82541_();

        // --- Speed: beaucoup plus faible que la jet water ---
        float maxSpeed = 0.2f;
        // Intensity 1 gives speed 0.2, which at 45° is about 0.141 up and 0.141 outward.
        float speed = intensity * maxSpeed;

        this.f_107215_ = vx + dir.f_82479_ * (double) speed;
        this.f_107216_ = vy + dir.f_82480_ * (double) speed;
        this.f_107217_ = vz + dir.f_82481_ * (double) speed;

        this.m_108339_(spriteSet);

        // rotation random
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (2.0f * Math.PI);
        // The previous roll matches the random start roll so the first frame does not interpolate
        // from zero.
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
            // Because the lifetime varies per particle, each fades at its own rate: one living 80
            // ticks is at alpha 0.5 at age 40.
            float lifeRatio = (float) this.f_107224_ / this.f_107225_;
            this.f_107230_ = 1.0f - lifeRatio;
            this.m_108339_(this.spriteSet);
        }
    }
}
