/*
 * Lets callers read a light's gobo index, gobo library and rotation, zoom, colour and focus, and
 * its zoom, intensity, pan and tilt for a given partial tick.
 */
package com.github.galvatia.theatricalextralights.blockentities.interfaces;

import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;

public interface HasGobo {
    int getGobo();
    GoboLibrary getGoboLibrary();
    float getGoboRotation();

    int getZoom();

    float getPartialZoom(float partialTicks);
    public float getPartialIntensity(float partialTicks);

    int getColour();

    int getFocus();

    float getPartialPanDeg(float partialTicks);
    float getPartialTiltDeg(float partialTicks);
}
