package com.github.galvatia.theatricalextralights.blockentities.interfaces;

/**
 * Block entities of the mod that are no parent-mod light but still take a DMX start channel,
 * set from their screen through SetChannelStartPacket.
 */
public interface HasChannelStart {
    int getChannelStart();

    /**
     * Stores the start channel that the screen sends in SetChannelStartPacket.
     */
    void setChannelStart(int channelStart);
}
