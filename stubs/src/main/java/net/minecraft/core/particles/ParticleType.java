// Stand-in for Minecraft's ParticleType: a kind of particle, registered by id; it keeps neither its limiter flag nor its deserializer.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) { this(overrideLimiter, null); }

    protected ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {}

    /** How options of this type are written as data and read back. */
    public abstract Codec<T> m_7652_();
}
