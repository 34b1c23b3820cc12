/*
 * Declares seven screen identifiers as plain enum constants with no fields or behaviour.
 */
package com.github.galvatia.theatricalextralights;

public enum TheatricalExtraLightsScreens {

    WATER_GENERIC,
    WATER_MANUAL,
    WATER_CONE,
    CHANNEL_MENU,
    CHANNEL_PANTILT,
    FOLLOWSPOT_CONSOLE,
    LED_FACADE
}
