// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod uses.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);

    private ParticleTypes() {}
}
