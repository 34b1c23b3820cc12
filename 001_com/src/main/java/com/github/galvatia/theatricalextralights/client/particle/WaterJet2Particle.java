/*
 * Middle water-jet spray: WaterJet3Particle with an 8° cone, so sideways drift is about two thirds
 * of its 12° default (tan 8° / tan 12° ≈ 0.66).
 */
package com.github.galvatia.theatricalextralights.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The WaterJet3Particle spray on an 8° cone.
 */
@OnlyIn(Dist.CLIENT)
public class WaterJet2Particle extends WaterJet3Particle {

    protected WaterJet2Particle(ClientLevel world, double x, double y, double z,
                                double vx, double vy, double vz,
                                float intensity, float thickness, SpriteSet spriteSet) {
        // Sideways speed added at heightTarget 0 is tan 8° × 0.65 × 0.2 ≈ 0.018 blocks a tick.
        super(world, x, y, z, vx, vy, vz, intensity, thickness, 8, spriteSet);
    }
}
