// Stand-in for the parent lighting mod's DMXPersonality: a channel mode as a fixture declares it (nothing here reads it back).
package dev.imabad.theatrical.api.dmx;

public final class DMXPersonality {
    public DMXPersonality(int channelCount, String name) {
    }

    /** Takes the next channel's slot; returns this for chaining. */
    public DMXPersonality addSlot(DMXSlot slot) {
        return this;
    }
}
