/*
 * Creates the mod's one network channel and registers ShipReadingPacket on it as message 0, wired
 * to its encode, decode and handle methods; register needs to run before any packet is sent
 * through CHANNEL.
 */
package com.belrodor;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Central SimpleChannel registration.
 * Protocol version "1".
 *
 * Packet IDs: 0 = ShipReadingPacket (server → client)
 */
public class ModNetwork {

    private static final String PROTOCOL = "1";

    /**
     * Both version checks accept only the exact string "1", so a peer that reports any other
     * PROTOCOL value is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("belrodor", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    public static void register() {
        // ID 0 tags this message type on the wire, so any further message needs its own distinct
        // ID.
        CHANNEL.registerMessage(
                0,
                ShipReadingPacket.class,
                ShipReadingPacket::encode,
                ShipReadingPacket::decode,
                ShipReadingPacket::handle
        );
    }
}
