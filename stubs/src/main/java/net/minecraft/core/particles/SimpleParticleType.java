// Stand-in for Minecraft's SimpleParticleType: a particle type with no parameters, its own options.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override
    public SimpleParticleType m_6012_() { return this; }

    /** No parameters: the data of its options is the type itself. */
    @Override
    public Codec<SimpleParticleType> m_7652_() { return Codec.unit(this); }

    /** No parameters to write. */
    @Override
    public void m_7711_(FriendlyByteBuf buf) {}

    /** Its registered id: a type with no parameters is written as its id alone. */
    @Override
    public String m_5942_() { return String.valueOf(BuiltInRegistries.f_257034_.m_7981_(this)); }
}
