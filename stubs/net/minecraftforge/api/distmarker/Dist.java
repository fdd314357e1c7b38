/* Stand-in for Forge 47 (Minecraft 1.20.1), not Forge: only what BelroDor and its host call. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
