// Stand-in for Minecraft's GuiGraphics: records what a screen draws (texts and filled rectangles).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** One drawing call: kind "text" (x, y, text) or "fill" (x1, y1, x2, y2), with its colour. */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void m_280656_(int x1, int x2, int y, int color) { m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }

    public void m_280315_(int x, int y1, int y2, int color) { m_280509_(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored; the game draws a dark offset copy when it is true.
        drawn.add(new Drawn("text", text, x, y, x + font.m_92895_(text), y + font.f_92710_, color));
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }

    public void m_280137_(Font font, String text, int x, int y, int color) { m_280488_(font, text, x - font.m_92895_(text) / 2, y, color); }

    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }
}
