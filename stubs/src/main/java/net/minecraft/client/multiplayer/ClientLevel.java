// Stand-in for Minecraft's ClientLevel: a client-side level whose particles also go to a particle engine (the client's by default), which its tick() advances after the block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final ParticleEngine particleEngine;

    public ClientLevel() { this(Minecraft.m_91087_().f_91061_, RandomSource.m_216327_()); }

    public ClientLevel(ParticleEngine particleEngine, RandomSource random) {
        super(true, random);
        this.particleEngine = particleEngine;
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        super.m_7106_(options, x, y, z, vx, vy, vz);
        // Always spawned; the game drops some by camera distance and particle setting.
        particleEngine.m_107370_(this, options, x, y, z, vx, vy, vz);
    }

    @Override
    public void m_6485_(ParticleOptions options, boolean force, double x, double y, double z, double vx, double vy, double vz) {
        super.m_6485_(options, force, x, y, z, vx, vy, vz);
        particleEngine.m_107370_(this, options, x, y, z, vx, vy, vz);
    }

    @Override
    public void tick() {
        super.tick();
        particleEngine.m_107388_();
    }
}
