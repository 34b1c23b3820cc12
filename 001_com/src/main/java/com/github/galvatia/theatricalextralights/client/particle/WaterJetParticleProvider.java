/*
 * Picks which water jet particle to build from the variant carried in WaterJetParticleOptions. It
 * passes the spawn position, velocity, the options' intensity and thickness, and one shared sprite
 * set. Only the cone, bloom and fog variants also receive the cone angle.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

public class WaterJetParticleProvider implements ParticleProvider<WaterJetParticleOptions> {

    /**
     * One sprite set is shared by every variant, so all of them draw their frames from it.
     */
    private final SpriteSet spriteSet;

    public WaterJetParticleProvider(SpriteSet spriteSet) {
        this.spriteSet = spriteSet;
    }

    @Override
    public Particle m_6966_(
            WaterJetParticleOptions options,
            ClientLevel level,
            double x, double y, double z,
            double vx, double vy, double vz) {

        // A switch expression over the enum must cover every constant, so adding a variant without
        // a case here fails to compile.
        return switch (options.variant) {

            case JETCone ->
                    new WaterJetConeParticle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, options.coneAngle, spriteSet);

            // The fan variant takes its heading and strength from vx, vy and vz, not from
            // intensity.
            case JETFan ->
                    new WaterJetFanParticle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, spriteSet);
            
            // The bloom variant receives the cone angle, but its tilt comes from intensity.
            case JETBloom ->
                new WaterJetBloomParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, options.coneAngle, spriteSet);

            case JETFog ->
                new WaterJetFogParticle(level, x, y, z, vx, vy, vz,
                        options.intensity, options.thickness, options.coneAngle, spriteSet);

            case JET4 ->
                    new WaterJet4Particle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, spriteSet);

            case JET3 ->
                    new WaterJet3Particle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, spriteSet);

            case JET2 ->
                    new WaterJet2Particle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, spriteSet);

            case JET1 ->
                    new WaterJet1Particle(level, x, y, z, vx, vy, vz,
                            options.intensity, options.thickness, spriteSet);
        };
    }
}
