/*
 * Carries a jet height for the block at a position and applies it when handled. encode and decode
 * share a position-then-float order, and handle defers its checks and the update through the
 * context queue.
 */
package com.github.galvatia.theatricalextralights.net;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

public class SetJetHeightPacket {

    private final class_2338 pos;
    private final float height;

    public SetJetHeightPacket(class_2338 pos, float height) {
        this.pos = pos;
        this.height = height;
    }

    public static SetJetHeightPacket decode(class_2540 buf) {
        return new SetJetHeightPacket(buf.method_10811(), buf.readFloat());
    }

    public void encode(class_2540 buf) {
        buf.method_10807(pos);
        buf.writeFloat(height);
    }

    public void handle(Supplier<NetworkManager.PacketContext> contextSupplier) {
        contextSupplier.get().queue(() -> {
            // NaN and infinities are dropped so they never reach the block entity.
            if (!Float.isFinite(height)) {
                return;
            }
            // Reach check against the block centre (each coordinate plus 0.5, so (3,70,-2) becomes
            // (3.5,70.5,-1.5)); a value above 64.0 drops the request.
            if (contextSupplier.get().getPlayer().method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) {
                return;
            }
            // A position with no block entity, or one that lacks HasJetHeight, is skipped without
            // any reply.
            if (contextSupplier.get().getPlayer().method_37908().method_8321(pos) instanceof HasJetHeight jet) {
                jet.setJetHeight(height);
            }
        });
    }
}
