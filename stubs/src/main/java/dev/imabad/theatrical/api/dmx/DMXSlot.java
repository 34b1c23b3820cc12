// Stand-in for the parent lighting mod's DMX slot: what one channel of a personality controls.
package dev.imabad.theatrical.api.dmx;

public final class DMXSlot {
    private final String name;

    public DMXSlot(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
