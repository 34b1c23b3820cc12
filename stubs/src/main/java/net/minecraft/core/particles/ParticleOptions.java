// Stand-in for Minecraft's ParticleOptions: what to spawn (a type plus its parameters), which it writes to a buffer.
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    /** Writes the parameters to the buffer (what the type's deserializer reads back). */
    void m_7711_(FriendlyByteBuf buf);

    /** Reads options of a type back from a buffer. */
    interface Deserializer<T extends ParticleOptions> {
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
