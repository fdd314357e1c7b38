/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

/** A player's connection; the host is the client at its other end, so it keeps each packet that arrived. */
public class Connection {
    public final List<Object> received = new ArrayList<>();
}
