package com.github.galvatia.theatricalextralights.blockentities.interfaces;

/**
 * Block entities implementing this interface can have their jet spread
 * set and retrieved.
 */
public interface HasJetSpread {

    /**
     * @param spreadX Jet spread along X
     * @param spreadY Jet spread along Y
     * @param spreadZ Jet spread along Z
     */
    void setJetSpread(float spreadX, float spreadY, float spreadZ);

    float getJetSpreadX();
    float getJetSpreadY();
    float getJetSpreadZ();

    /**
     * Convenience helper — average spread across all axes.
     */
    default float getJetSpread() {
        // Plain mean of the three axes, so spreads of 1, 2 and 6 give 3.
        return (getJetSpreadX() + getJetSpreadY() + getJetSpreadZ()) / 3f;
    }
}
