// Stand-in for Architectury's simple Message: a message that writes itself and is handled on the receiving side.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;

public abstract class Message {
    public abstract MessageType getType();

    public abstract void write(FriendlyByteBuf buf);

    public abstract void handle(NetworkManager.PacketContext context);

    /** Writes this message to a buffer, reads a copy back with the registered decoder and hands it to its handler. */
    protected void deliver(NetworkManager.PacketContext context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        write(buf);
        getType().decode(buf).handle(context);
    }
}
