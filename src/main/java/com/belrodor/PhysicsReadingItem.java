/*
 * Locks players onto ships and streams physics readings to them. Using the item on a ship block
 * adds the player to a shared static map keyed by player UUID; using it again removes them. A
 * server tick handler walks that map every fourth tick end. It drops players who have left, who
 * hold the item in neither hand, or whose ship is no longer among the loaded ships. For the rest
 * it computes readings through ShipCollisionHandler and sends a ShipReadingPacket over
 * ModNetwork.CHANNEL.
 */
package com.belrodor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.internal.world.VsiServerShipWorld;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Right-click on a ship to lock onto it, then receive live physics readings
 * every 4 ticks until you right-click again or switch items.
 */
@Mod.EventBusSubscriber(modid = "belrodor")
public class PhysicsReadingItem extends Item {

    /**
     * Maps player UUID to the locked ship's id, with one entry per player, shared by every item
     * instance and the tick handler.
     */
    private static final Map<UUID, Long> LOCKED_PLAYERS = new HashMap<>();
    private static final int UPDATE_INTERVAL = 4;
    /**
     * Counts tick ends since the last send; it only advances while at least one player is locked.
     */
    private static int tickCounter = 0;

    public PhysicsReadingItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Returns SUCCESS early when m_5776_ holds on the level, before the ServerLevel and
        // ServerPlayer checks are reached.
        if (context.m_43725_().m_5776_()) return InteractionResult.SUCCESS;

        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.PASS;
        if (!(context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;

        BlockPos pos = context.m_8083_();

        // A use while locked always stops tracking, whatever block is targeted, even a different
        // ship.
        if (LOCKED_PLAYERS.containsKey(player.m_20148_())) {
            LOCKED_PLAYERS.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("Ship tracking stopped."));
            return InteractionResult.SUCCESS;
        }

        if (!VSGameUtilsKt.isBlockInShipyard(level, pos)) {
            player.m_213846_(Component.m_237113_("No ship detected here."));
            return InteractionResult.FAIL;
        }

        LoadedServerShip serverShip = VSGameUtilsKt.getShipObjectManagingPos(level, pos);

        if (serverShip == null) {
            player.m_213846_(Component.m_237113_("Could not identify ship."));
            return InteractionResult.FAIL;
        }

        // Stores the id rather than the ship object, so each update looks the ship up again and
        // notices when it unloads.
        LOCKED_PLAYERS.put(player.m_20148_(), serverShip.getId());
        player.m_213846_(Component.m_237113_("Tracking ship..."));
        // Sends a first reading at once instead of waiting up to four ticks.
        sendReading(player, serverShip);

        return InteractionResult.SUCCESS;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick advances the counter once.
        if (event.phase != TickEvent.Phase.END) return;
        if (LOCKED_PLAYERS.isEmpty()) return;

        // Pre-increment: ticks 1 to 3 return, and the 4th resets to 0 and sends, giving one send
        // per 4 ticks.
        if (++tickCounter < UPDATE_INTERVAL) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, no player can be resolved, so all locks are discarded.
        if (server == null) {
            LOCKED_PLAYERS.clear();
            return;
        }

        // An explicit iterator lets entries be removed inside the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Long>> iter = LOCKED_PLAYERS.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, Long> entry = iter.next();

            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                iter.remove();
                continue;
            }

            // Any PhysicsReadingItem in either hand keeps the lock, not only the stack that
            // started it.
            boolean holdingMain = player.m_21205_().m_41720_() instanceof PhysicsReadingItem;
            boolean holdingOff = player.m_21206_().m_41720_() instanceof PhysicsReadingItem;

            if (!holdingMain && !holdingOff) {
                iter.remove();
                continue;
            }

            LoadedServerShip ship = findShipById(server, entry.getValue());
            if (ship == null) {
                iter.remove();
                continue;
            }

            sendReading(player, ship);
        }
    }

    /**
     * Speed is the full velocity length, while thrust drops Y; for example, velocity (3, 4, 0)
     * gives speed 5 and thrust 3.
     */
    private static void sendReading(ServerPlayer player, LoadedServerShip ship) {
        double mass = ShipCollisionHandler.computeShipMass(ship);
        double speed = ship.getVelocity().length();
        // Horizontal speed only (X/Z plane).
        double thrust = Math.sqrt(ship.getVelocity().x() * ship.getVelocity().x()
                + ship.getVelocity().z() * ship.getVelocity().z());
        double lift = ShipCollisionHandler.computeLift(ship);
        double stability = ShipCollisionHandler.computeStability(ship);

        // Sends only to this player's connection.
        ModNetwork.CHANNEL.sendTo(
                new ShipReadingPacket(mass, speed, thrust, lift, stability),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
        );
    }

    /**
     * Scans the loaded ships of every level and returns the first one with a matching id, so the
     * cost grows with the loaded-ship count. It returns null when no match exists, which leads the
     * caller to drop the lock.
     */
    private static LoadedServerShip findShipById(MinecraftServer server, long shipId) {
        for (ServerLevel level : server.m_129785_()) {
            VsiServerShipWorld shipWorld = VSGameUtilsKt.getShipObjectWorld(level);
            if (shipWorld == null) continue;
            for (LoadedServerShip ship : shipWorld.getLoadedShips()) {
                if (ship.getId() == shipId) return ship;
            }
        }
        return null;
    }
}
