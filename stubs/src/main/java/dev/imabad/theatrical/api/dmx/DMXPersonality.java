// Stand-in for the parent lighting mod's DMXPersonality: a channel mode: its channel count and its slots in order.
package dev.imabad.theatrical.api.dmx;

import java.util.ArrayList;
import java.util.List;

public final class DMXPersonality {
    private final int channelCount;
    private final List<DMXSlot> slots = new ArrayList<>();

    public DMXPersonality(int channelCount, String name) {
        this.channelCount = channelCount;
    }

    /** Adds the next channel's slot; returns this for chaining. */
    public DMXPersonality addSlot(DMXSlot slot) {
        slots.add(slot);
        return this;
    }

    public int getChannelCount() {
        return channelCount;
    }

}
