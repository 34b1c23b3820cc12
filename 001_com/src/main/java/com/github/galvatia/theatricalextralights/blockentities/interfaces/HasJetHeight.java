package com.github.galvatia.theatricalextralights.blockentities.interfaces;

/**
 * Block entities implementing this interface can have their jet height
 * set and retrieved.
 */
public interface HasJetHeight {

    /**
     * @param height Jet height
     */
    void setJetHeight(float height);

    /**
     * @return Jet height
     */
    float getJetHeight();
}
