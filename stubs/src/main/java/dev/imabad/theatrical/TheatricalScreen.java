// Stand-in for the parent lighting mod's TheatricalScreen: which of its own fixture screens a message asks the client to open.
package dev.imabad.theatrical;

public enum TheatricalScreen {
    /** DMX address (start channel) and universe of a fixture. */
    GENERIC_DMX,
    /** The same, for fixtures that also pan and tilt. */
    GENERIC_PAN_TILT
}
