// Stand-in for Minecraft's LevelAccessor: a level that can also take particles.
package net.minecraft.world.level;

import net.minecraft.core.particles.ParticleOptions;

public interface LevelAccessor extends LevelReader {
    void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz);
}
