/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Keeps each fill and string drawn, with its colour, so a host can read what the screen shows. */
public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public record Text(String text, int x, int y, int color) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }
}
