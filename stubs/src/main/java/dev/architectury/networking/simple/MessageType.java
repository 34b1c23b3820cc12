// Stand-in for Architectury's MessageType: a registered message kind with its id, direction and decoder.
package dev.architectury.networking.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class MessageType {
    private final ResourceLocation id;
    private final boolean toClient;
    private final MessageDecoder<? extends Message> decoder;

    MessageType(ResourceLocation id, boolean toClient, MessageDecoder<? extends Message> decoder) {
        this.id = id;
        this.toClient = toClient;
        this.decoder = decoder;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Message decode(FriendlyByteBuf buf) {
        return decoder.decode(buf);
    }

    @Override
    public String toString() {
        return (toClient ? "S2C " : "C2S ") + id;
    }
}
