package com.github.galvatia.theatricalextralights.util;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Applies a configuration card to a fixture. Besides its "network" entry (set by the caller), a card
 * may carry a DMX "universe" and the next free "address": the fixture is patched there and the card's
 * address moves past the fixture's channels, so the next fixture used with it follows on.
 */
public final class ConfigurationCardHelper {

    /** Whether the card patched the fixture, where, and the address the card now holds. */
    public record ApplyResult(boolean patched, int universe, int address, int nextAddress) {
    }

    private ConfigurationCardHelper() {
    }

    public static ApplyResult applyToFixture(CompoundTag card, BaseDMXConsumerLightBlockEntity fixture) {
        // The fixture is marked changed even without an address, because the caller has set its
        // network.
        fixture.m_6596_();
        // A card without an address leaves universe and channel as they are. nextAddress 0 means
        // nothing in that case.
        if (!card.m_128441_("address")) {
            return new ApplyResult(false, fixture.getUniverse(), fixture.getChannelStart(), 0);
        }
        // A card with an address but no universe patches to universe 0.
        int universe = card.m_128451_("universe");
        int address = card.m_128451_("address");
        fixture.setUniverse(universe);
        fixture.setChannelStart(address);
        // The card moves past the fixture's channels: address 1 with 12 channels leaves 13 on the
        // card.
        card.m_128405_("address", address + fixture.getChannelCount());
        // getChannelCount is read again and has to match the count just added to the card.
        return new ApplyResult(true, universe, address, address + fixture.getChannelCount());
    }

    /** Sends the changed fixture to the clients and tells the player what the card did. */
    public static void sendPatchMessages(Player player, Level level, BaseDMXConsumerLightBlockEntity fixture, ApplyResult result) {
        // The old and new states are the same, so this only resends the block to clients (flags
        // 3).
        level.m_7260_(fixture.m_58899_(), fixture.m_58900_(), fixture.m_58900_(), 3);
        if (result.patched()) {
            player.m_5661_(Component.m_237113_(fixture.getModelName() + " patched to universe " + result.universe()
                    + ", address " + result.address() + "; next address " + result.nextAddress()), false);
        } else {
            player.m_5661_(Component.m_237113_(fixture.getModelName() + " set to the card's network"), false);
        }
    }
}
