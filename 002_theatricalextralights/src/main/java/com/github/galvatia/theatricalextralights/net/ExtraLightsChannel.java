package com.github.galvatia.theatricalextralights.net;

import dev.architectury.networking.NetworkChannel;

import net.minecraft.class_2960;

/**
 * The mod's client-to-server messages written as encode / static decode / handle: jet height,
 * thickness and cone angle from the water screen, and the start channel of the mod's own non-light block entities.
 */
public interface ExtraLightsChannel {
    NetworkChannel CHANNEL = NetworkChannel.create(new class_2960("theatricalextralights", "channel"));

    /**
     * Each message class is registered with how it is written, read back and handled. Each decode
     * must read its fields in the order its encode writes them.
     */
    static void init() {
        CHANNEL.register(SetJetHeightPacket.class, SetJetHeightPacket::encode, SetJetHeightPacket::decode, SetJetHeightPacket::handle);
        CHANNEL.register(SetJetThicknessPacket.class, SetJetThicknessPacket::encode, SetJetThicknessPacket::decode, SetJetThicknessPacket::handle);
        CHANNEL.register(SetJetConeAnglePacket.class, SetJetConeAnglePacket::encode, SetJetConeAnglePacket::decode, SetJetConeAnglePacket::handle);
        CHANNEL.register(SetChannelStartPacket.class, SetChannelStartPacket::encode, SetChannelStartPacket::decode, SetChannelStartPacket::handle);
    }
}
