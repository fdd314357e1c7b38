/* Stand-in for Forge 47 (Minecraft 1.20.1), not Forge: only what BelroDor and its host call. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
