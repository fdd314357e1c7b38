/*
 * Carries five ship readings from server to client as doubles. encode and decode handle them in
 * the same fixed order, and handle defers the client HUD update to the game's work queue.
 */
package com.belrodor;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet carrying live ship physics readings.
 * Sent every 4 ticks to a player holding a PhysicsReadingItem.
 */
public record ShipReadingPacket(
        double mass,
        double speed,
        double thrust,
        double lift,
        double stability
) {
    /**
     * Writes eight bytes per double, 40 bytes in total. The write order must match the read order
     * in decode, or the fields swap.
     */
    public static void encode(ShipReadingPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.mass);
        buf.writeDouble(pkt.speed);
        buf.writeDouble(pkt.thrust);
        buf.writeDouble(pkt.lift);
        buf.writeDouble(pkt.stability);
    }

    /**
     * Arguments are evaluated left to right, so the reads fill mass, speed, thrust, lift and
     * stability in encode's order.
     */
    public static ShipReadingPacket decode(FriendlyByteBuf buf) {
        return new ShipReadingPacket(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    /**
     * Runs PhysicsHudRenderer.update through enqueueWork rather than on the network thread, then
     * marks the packet handled.
     */
    public static void handle(ShipReadingPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> PhysicsHudRenderer.update(pkt));
        ctx.get().setPacketHandled(true);
    }
}
