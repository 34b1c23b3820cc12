package com.github.galvatia.theatricalextralights.net;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasChannelStart;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

/**
 * Client to server: sets the DMX start channel of the block entity at pos (LED facade, followspot
 * console), as the parent mod's fixture update does for its lights.
 */
public class SetChannelStartPacket {

    private final class_2338 pos;
    private final int channelStart;

    public SetChannelStartPacket(class_2338 pos, int channelStart) {
        this.pos = pos;
        this.channelStart = channelStart;
    }

    public static SetChannelStartPacket decode(class_2540 buf) {
        return new SetChannelStartPacket(buf.method_10811(), buf.readInt());
    }

    public void encode(class_2540 buf) {
        buf.method_10807(pos);
        buf.writeInt(channelStart);
    }

    public void handle(Supplier<NetworkManager.PacketContext> ctx) {
        // The distance check and the write both run inside the queued task. Distance is measured
        // from the sending player to the block centre, pos plus 0.5 on each axis.
        ctx.get().queue(() -> {
            if (ctx.get().getPlayer().method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) {
                return;
            }
            // Only a block entity implementing HasChannelStart takes the value; any other block
            // entity at pos, or none, is left as it is.
            if (ctx.get().getPlayer().method_37908().method_8321(pos) instanceof HasChannelStart target) {
                target.setChannelStart(channelStart);
            }
        });
    }
}
