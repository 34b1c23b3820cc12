// Stand-in for Minecraft's Font: text metrics of a fixed-width font (no glyphs).
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Six per character; the game adds glyph widths.
     */
    public int m_92895_(String text) { return text.length() * 6; }
}
