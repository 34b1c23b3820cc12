/*
 * Registers three particle providers on the running game's particle engine: two for types read
 * through registry suppliers and one for a type used directly. The game's client instance must
 * therefore exist when this runs.
 */
package com.github.galvatia.theatricalextralights.client.forge;

import com.github.galvatia.theatricalextralights.client.particle.Modparticles;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticle;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleProvider;
import com.github.galvatia.theatricalextralights.client.particle.WaterMovingJetParticle;
import com.github.galvatia.theatricalextralights.particle.ModParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;

/**
 * Platform side of ModParticleClient.registerProviders(): a provider for each registered particle
 * type, made from the type's sprite set.
 */
public class ModParticleClientImpl {
    public static void registerPlatformProviders() {
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        // Each provider is built from the sprite set the engine passes in, here through a
        // constructor and on the next two lines through static factories.
        engine.m_107378_(ModParticle.WATER_JET_OPTIONS.get(), WaterJetParticleProvider::new);
        engine.m_107378_(ModParticle.WATERJETPARTICLE.get(), WaterJetParticle::provider);
        engine.m_107378_(Modparticles.WATER_JET, WaterMovingJetParticle::provider);
    }
}
