package com.github.galvatia.theatricalextralights.blockentities.interfaces;

/**
 * Block entities implementing this interface can have their jet thickness
 * set and retrieved.
 */
public interface HasJetThickness {

    /**
     * @param thickness Jet thickness
     */
    void setJetThickness(float thickness);

    /**
     * @return Jet thickness
     */
    float getJetThickness();
}
