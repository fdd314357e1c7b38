/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft;

public enum ChatFormatting {
    /**
     * Five of the game's twenty-two values only.
     */
    GRAY, DARK_GRAY, RED, GOLD, GREEN
}
