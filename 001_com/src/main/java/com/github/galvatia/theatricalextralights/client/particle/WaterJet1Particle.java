/*
 * Narrowest water-jet spray: WaterJet3Particle with a 4° cone, so sideways drift is about a third
 * of its 12° default (tan 4° / tan 12° ≈ 0.33).
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The WaterJet3Particle spray on a 4° cone.
 */
@OnlyIn(Dist.CLIENT)
public class WaterJet1Particle extends WaterJet3Particle {

    protected WaterJet1Particle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz,
                                float intensity, float thickness, SpriteSet spriteSet) {
        // Sideways speed added at heightTarget 0 is tan 4° × 0.65 × 0.2 ≈ 0.009 blocks a tick.
        super(world, x, y, z, vx, vy, vz, intensity, thickness, 4, spriteSet);
    }
}
