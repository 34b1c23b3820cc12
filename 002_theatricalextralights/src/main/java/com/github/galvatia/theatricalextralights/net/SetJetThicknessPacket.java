/*
 * Carries a jet thickness for the block at a position and applies it in the handling player's
 * level. The float follows the position on the wire in both encode and decode, and the checks and
 * update run later through the context queue.
 */
package com.github.galvatia.theatricalextralights.net;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

public class SetJetThicknessPacket {

    private final class_2338 pos;
    private final float thickness;

    public SetJetThicknessPacket(class_2338 pos, float thickness) {
        this.pos = pos;
        this.thickness = thickness;
    }

    public static SetJetThicknessPacket decode(class_2540 buf) {
        return new SetJetThicknessPacket(buf.method_10811(), buf.readFloat());
    }

    public void encode(class_2540 buf) {
        buf.method_10807(pos);
        buf.writeFloat(thickness);
    }

    public void handle(Supplier<NetworkManager.PacketContext> ctx) {
        ctx.get().queue(() -> {
            // A non-finite thickness (NaN or infinite) ends handling before any lookup.
            if (!Float.isFinite(thickness)) {
                return;
            }
            // The distance is measured to the block centre, offset 0.5 on each axis; anything over
            // 64.0 is ignored.
            if (ctx.get().getPlayer().method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) {
                return;
            }
            // Only a block entity implementing HasJetThickness is changed; anything else at the
            // position leaves the world untouched.
            if (ctx.get().getPlayer().method_37908().method_8321(pos) instanceof HasJetThickness jet) {
                jet.setJetThickness(thickness);
            }
        });
    }
}
