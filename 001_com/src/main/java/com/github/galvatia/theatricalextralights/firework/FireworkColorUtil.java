package com.github.galvatia.theatricalextralights.firework;

import net.minecraft.util.Mth;

public final class FireworkColorUtil {

    private FireworkColorUtil() {}

    /**
     * Builds a color palette from a single base colour.
     *
     * <p>The palette is the base colour followed by two progressively
     * lighter shades of the same hue.</p>
     *
     * @param red   0‒255
     * @param green 0‒255
     * @param blue  0‒255
     * @return array of RGB int colours
     */
    public static int[] paletteFromRgb(int red, int green, int blue) {
        // Clamping first keeps each channel in one byte, so the shifts below cannot spill into a
        // neighbouring channel.
        red   = Mth.m_14045_(red,   0, 255);
        green = Mth.m_14045_(green, 0, 255);
        blue  = Mth.m_14045_(blue,  0, 255);

        int base = (red << 16) | (green << 8) | blue;

        // Derive lighter shades by blending the base colour towards white.
        int medium = lighten(base, 0.45f);
        int bright = lighten(base, 0.72f);

        return new int[] { base, medium, bright };
    }

    /**
     * Moves each channel the given fraction of its distance to 255; for example 100 with 0.45
     * gives 100 + 155 * 0.45 = 169.75, truncated to 169.
     */
    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8)  & 0xFF;
        int b = rgb & 0xFF;
        // The cast truncates toward zero, so a shade never reaches 255 unless the channel already
        // was 255.
        r = Mth.m_14045_((int) (r + (255 - r) * amount), 0, 255);
        g = Mth.m_14045_((int) (g + (255 - g) * amount), 0, 255);
        b = Mth.m_14045_((int) (b + (255 - b) * amount), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

}
