/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
}
