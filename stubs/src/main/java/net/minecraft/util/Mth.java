// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }

    /**
     * Exact here, while Minecraft's Mth reads a precomputed sine table, so values can differ
     * slightly.
     */
    public static float m_14089_(float angle) { return (float) Math.cos(angle); }

    public static float m_14031_(float angle) { return (float) Math.sin(angle); }

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
}
