// Stand-in for Minecraft's ParticleEngine: the provider registered per particle type, the live particles made through them, and a tick that advances them and drops the removed ones.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** The live particles, in the order they were added. */
    public final List<Particle> particles = new ArrayList<>();

    /** Registers a provider made from the type's (blank) sprite set. */
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) {
        providers.put(type, factory.apply(new SpriteSet() {}));
    }

    /** Makes the particle for the options through its type's provider and adds it; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(ClientLevel level, T options, double x, double y, double z, double vx, double vy, double vz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Particle particle = provider == null ? null : provider.m_6966_(options, level, x, y, z, vx, vy, vz);
        // Live at once and uncapped; the game queues it for the next tick, 16384 per render type.
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void m_107388_() {
        for (Particle particle : new ArrayList<>(particles)) particle.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }
}
