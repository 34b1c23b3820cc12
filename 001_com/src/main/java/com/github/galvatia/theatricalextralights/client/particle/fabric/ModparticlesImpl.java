package com.github.galvatia.theatricalextralights.client.particle.fabric;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Platform side of Modparticles.register(String): a simple particle type under the mod's namespace.
 */
public class ModparticlesImpl {
    public static SimpleParticleType register(String name) {
        // This runs once per name and registers the id theatricalextralights:<name>.
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation("theatricalextralights", name), new SimpleParticleType(false));
    }
}
