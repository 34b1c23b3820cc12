/*
 * Registers the mod's two particle types under the theatricalextralights namespace through an
 * Architectury deferred register, and register() must be called for them to be added. The options
 * type gets WaterJetParticleOptions' deserializer and codec, so commands, packets and data all
 * read those options back.
 */
package com.github.galvatia.theatricalextralights.particle;

import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;

import com.mojang.serialization.Codec;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

/**
 * The mod's particle types: the simple water-jet particle (its vertical speed is its intensity)
 * and the type of WaterJetParticleOptions.
 */
public class ModParticle {
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create("theatricalextralights", Registries.f_256890_);

    /**
     * Takes no parameters, so the type is its own options; true is Minecraft's override-limiter
     * flag.
     */
    public static final RegistrySupplier<SimpleParticleType> WATERJETPARTICLE =
            PARTICLES.register("waterjetparticle", () -> new SimpleParticleType(true));
    public static final RegistrySupplier<ParticleType<WaterJetParticleOptions>> WATER_JET_OPTIONS =
            PARTICLES.register("water_jet_options", () -> new ParticleType<>(true, WaterJetParticleOptions.DESERIALIZER) {
                @Override
                public Codec<WaterJetParticleOptions> m_7652_() {
                    return WaterJetParticleOptions.CODEC;
                }
            });

    public static void register() {
        PARTICLES.register();
    }
}
