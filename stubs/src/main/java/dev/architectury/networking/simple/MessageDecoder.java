// Stand-in for Architectury's MessageDecoder: reads a message back from a buffer (usually a constructor reference).
package dev.architectury.networking.simple;

import net.minecraft.network.FriendlyByteBuf;

@FunctionalInterface
public interface MessageDecoder<T extends Message> {
    T decode(FriendlyByteBuf buf);
}
