/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.client.gui;

/** A fixed-width font: no glyphs are drawn here. */
public class Font {
    public final int f_92712_ = 9;

    public int m_92895_(String text) {
        // Every character is six wide, unlike the game's per-glyph widths.
        return text.length() * 6;
    }
}
