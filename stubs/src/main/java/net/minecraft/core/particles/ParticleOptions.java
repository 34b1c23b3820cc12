// Stand-in for Minecraft's ParticleOptions: what to spawn (a type plus its parameters).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
