package com.github.galvatia.theatricalextralights.client.particle;

/**
 * Which spray a WaterJetParticleOptions makes; WaterJetParticleProvider picks the particle class
 * from it.
 */
public enum JetVariant {
    /**
     * DESERIALIZER looks these up by exact name, so renaming one changes which names the text form
     * accepts.
     */
    JETCone,
    JETFan,
    JETBloom,
    JETFog,
    JET4,
    JET3,
    JET2,
    JET1
}
