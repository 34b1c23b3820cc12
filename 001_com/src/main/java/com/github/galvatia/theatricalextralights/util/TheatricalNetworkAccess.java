package com.github.galvatia.theatricalextralights.util;

import dev.imabad.theatrical.dmx.DMXNetwork;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Asks the parent mod's DMX network whether a player may configure the fixtures on it.
 */
public final class TheatricalNetworkAccess {

    private TheatricalNetworkAccess() {
    }

    /** True only when the network exists and lists the player among those who may configure it. */
    public static boolean canPlayerConfigure(Player player, Level level, UUID networkId) {
        DMXNetwork network = DMXNetwork.get(networkId);
        // An id with no network refuses. The check uses the player's UUID.
        return network != null && network.canConfigure(player.m_20148_());
    }
}
