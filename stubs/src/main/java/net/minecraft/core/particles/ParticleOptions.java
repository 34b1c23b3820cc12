// Stand-in for Minecraft's ParticleOptions: what to spawn (a type plus its parameters), which it writes to a buffer.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    /** Writes the parameters to the buffer (what the type's deserializer reads back). */
    void m_7711_(FriendlyByteBuf buf);

    /** The parameters as the text of a command (what the type's deserializer reads back). */
    String m_5942_();

    /** Reads options of a type back from a command's text or from a buffer. */
    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
