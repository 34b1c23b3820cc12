// Stand-in for Architectury's SimpleNetworkManager: one namespace's message types, registered by id.
package dev.architectury.networking.simple;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SimpleNetworkManager {
    private final String namespace;
    private final Map<ResourceLocation, MessageType> types = new LinkedHashMap<>();

    private SimpleNetworkManager(String namespace) {
        this.namespace = namespace;
    }

    public static SimpleNetworkManager create(String namespace) {
        return new SimpleNetworkManager(namespace);
    }

    public MessageType registerS2C(String id, MessageDecoder<? extends BaseS2CMessage> decoder) {
        return register(id, true, decoder);
    }

    public MessageType registerC2S(String id, MessageDecoder<? extends BaseC2SMessage> decoder) {
        return register(id, false, decoder);
    }

    private MessageType register(String id, boolean toClient, MessageDecoder<? extends Message> decoder) {
        // This stub only records the type, while Architectury also registers a network receiver
        // that decodes and handles the message.
        MessageType type = new MessageType(new ResourceLocation(namespace, id), toClient, decoder);
        if (types.putIfAbsent(type.getId(), type) != null) {
            throw new IllegalStateException("Duplicate message " + type.getId());
        }
        return type;
    }

}
