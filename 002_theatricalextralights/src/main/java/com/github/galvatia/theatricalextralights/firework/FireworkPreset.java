package com.github.galvatia.theatricalextralights.firework;

/**
 * The fixed fireworks a launcher fires, one launcher block per preset: the burst's shape (the
 * game's firework shape ids: 0 small ball, 1 large ball, 2 star, 3 creeper, 4 burst), its colours
 * and the colours it fades to (0xRRGGBB), and whether it leaves a trail and twinkles.
 */
public enum FireworkPreset {
    /**
     * An empty fade array means the burst has no fade colours.
     */
    RED_BALL(0, new int[] {0xFF0000}, new int[0], false, false),
    GOLD_WILLOW(1, new int[] {0xFFD700}, new int[] {0xFF8C00}, true, false),
    BLUE_STAR(2, new int[] {0x0000FF, 0xFFFFFF}, new int[0], false, true),
    GREEN_BURST(4, new int[] {0x00FF00}, new int[] {0xFFFF00}, true, true);

    private final int shape;
    private final int[] colours;
    private final int[] fadeColours;
    private final boolean trail;
    private final boolean flicker;

    FireworkPreset(int shape, int[] colours, int[] fadeColours, boolean trail, boolean flicker) {
        this.shape = shape;
        this.colours = colours;
        this.fadeColours = fadeColours;
        this.trail = trail;
        this.flicker = flicker;
    }

    public int getShape() {
        return shape;
    }

    /**
     * Returns the preset's own array, which every caller shares, so callers must not write to it.
     */
    public int[] getColours() {
        return colours;
    }

    public int[] getFadeColours() {
        return fadeColours;
    }

    public boolean hasTrail() {
        return trail;
    }

    public boolean hasFlicker() {
        return flicker;
    }
}
