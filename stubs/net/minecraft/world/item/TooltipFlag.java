/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Advanced tooltips (F3+H) are on. */
    boolean m_7050_();
}
