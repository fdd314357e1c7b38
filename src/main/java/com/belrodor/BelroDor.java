/*
 * Forge builds this class once: its constructor queues the item on the mod bus, then runs the
 * network and collision setup. The nested client class is found by its annotation and adds the HUD
 * when overlays are registered.
 */
package com.belrodor;

import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mod entry point: registers the Physics Reading item, the network channel,
 * the VS2 physics-tick forces and, on the client, the physics HUD.
 */
@Mod("belrodor")
public class BelroDor {

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "belrodor");

    public static final RegistryObject<Item> PHYSICS_READING =
            ITEMS.register("physics_reading", () -> new PhysicsReadingItem(new Item.Properties()));

    public BelroDor() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The queued entries are created during registry events, so PHYSICS_READING holds no item
        // before then.
        ITEMS.register(modEventBus);
        ModNetwork.register();
        ShipCollisionHandler.registerCollisionEvents();
    }

    /**
     * With Dist.CLIENT, Forge registers this class only on the client, so a dedicated server never
     * adds the HUD.
     */
    @Mod.EventBusSubscriber(modid = "belrodor", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
            // registerAboveAll draws this overlay after all others, so it sits on top.
            event.registerAboveAll("physics_hud", PhysicsHudRenderer.HUD_OVERLAY);
        }
    }
}
