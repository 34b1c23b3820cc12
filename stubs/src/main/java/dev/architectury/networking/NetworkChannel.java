// Stand-in for Architectury's NetworkChannel: messages registered by class with encoder, decoder and handler, delivered in-process.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class NetworkChannel {
    private final ResourceLocation id;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    private record Codec<T>(BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                            BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {}

    private NetworkChannel(ResourceLocation id) {
        this.id = id;
    }

    public static NetworkChannel create(ResourceLocation id) {
        return new NetworkChannel(id);
    }

    public <T> void register(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
                             BiConsumer<T, Supplier<NetworkManager.PacketContext>> handler) {
        codecs.put(type, new Codec<>(encoder, decoder, handler));
    }

    /** Client to server: encoded, decoded again and handled with the server-side player. */
    public <T> void sendToServer(T message) {
        // Where Architectury sends a packet over the connection to the server, this stub runs the
        // handler at once, in this process and on the caller's thread.
        deliver(message, NetworkManager.serverContext());
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(T message, NetworkManager.PacketContext context) {
        Codec<T> codec = (Codec<T>) codecs.get(message.getClass());
        if (codec == null) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " is not registered on " + id);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder().accept(message, buf);
        T received = codec.decoder().apply(buf);
        codec.handler().accept(received, () -> context);
    }
}
