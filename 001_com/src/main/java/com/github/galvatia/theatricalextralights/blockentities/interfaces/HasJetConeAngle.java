/*
 * Exposes a jet cone angle as a float that implementers can read and set.
 */
package com.github.galvatia.theatricalextralights.blockentities.interfaces;

public interface HasJetConeAngle {
    float getJetConeAngle();

    void setJetConeAngle(float coneAngle);
}
