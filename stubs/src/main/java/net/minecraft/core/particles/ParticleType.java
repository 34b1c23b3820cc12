// Stand-in for Minecraft's ParticleType: a kind of particle, registered by id; it keeps neither its limiter flag nor its deserializer.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) { this(overrideLimiter, null); }

    /**
     * Both arguments are dropped here; Minecraft's ParticleType keeps the limiter flag and the
     * deserializer.
     */
    public ParticleType(boolean overrideLimiter, ParticleOptions.Deserializer<T> deserializer) {}

}
