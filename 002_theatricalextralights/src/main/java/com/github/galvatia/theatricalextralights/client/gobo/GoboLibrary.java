package com.github.galvatia.theatricalextralights.client.gobo;

/**
 * The gobo sets a fixture can carry; a block entity names its set through HasGobo.getGoboLibrary.
 */
public enum GoboLibrary {
    MACVIP,
    MINISCAN,
    PROSPOT,
    SCAN,
    SpotXtreme
}
