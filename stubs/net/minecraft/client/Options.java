/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.client;

public class Options {
    /** The GUI is hidden (F1). */
    public boolean f_92062_;
}
