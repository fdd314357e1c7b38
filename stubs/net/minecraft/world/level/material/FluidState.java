/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {

    public boolean m_76178_() {
        return empty;
    }
}
