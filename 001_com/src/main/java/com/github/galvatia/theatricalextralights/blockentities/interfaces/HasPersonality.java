package com.github.galvatia.theatricalextralights.blockentities.interfaces;

/**
 * Block entities implementing this interface have one active personality definition, picked by
 * index.
 */
public interface HasPersonality {
    /**
     * Gets the active personality definition's index.
     * @return the index of the active personality definition.
     */
    int getActivePersonality();

    /**
     * Selects the active personality definition by the same index getActivePersonality returns.
     */
    void setActivePersonality(int index);
}
