/*
 * Runs a fixed script against one shared GameHost: tooltips, right-clicks and the HUD, then ship
 * A's fall and bounce, a collision with ship B, the item leaving both hands, and two last clicks.
 * Each step starts from the state the last one left, so ship A's height after bouncing decides
 * where ship B goes, and the static tick and lastReading counters decide when the HUD is drawn.
 * Every game tick goes through tick(), which prints the counts that changed across the host's
 * tick.
 */
package com.belrodor.example;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;

/**
 * A short host run: loads BelroDor, builds a world with a floor, two ships and a player holding
 * the Physics Reading item, then drives every job of the mod and prints what comes back.
 */
public class Example {
    static final Block WOOL = new Block(0.8f);
    static final Block PLANKS = new Block(2.0f);
    static final Block OBSIDIAN = new Block(50.0f);
    static final Block BEDROCK = new Block(-1.0f);
    static final Block DIRT = new Block(0.5f);
    static final Block STONE = new Block(1.5f);

    /**
     * Initialising GameHost runs its static block, which constructs the mod and posts the overlay
     * event, so the item and the HUD overlay exist before main starts.
     */
    static final GameHost HOST = new GameHost();
    static LoadedServerShip shipA;
    static LoadedServerShip shipB;
    static int tick = 0;
    /**
     * The tick at which the latest reading packet arrived; the HUD fade checks are timed from it.
     */
    static int lastReading = 0;

    public static void main(String[] args) {
        Item item = GameHost.readingItem();
        System.out.println("== Loaded: belrodor:physics_reading = " + item.getClass().getSimpleName()
                + ", HUD overlays " + GameHost.OVERLAYS.overlays.keySet());

        System.out.println("\n== Tooltips (advanced on)");
        for (Block block : new Block[] {WOOL, PLANKS, OBSIDIAN, BEDROCK}) {
            printTooltip(new BlockItem(block, new Item.Properties()), true);
        }
        System.out.println("-- advanced off, then not a block item:");
        printTooltip(new BlockItem(WOOL, new Item.Properties()), false);
        printTooltip(item, true);

        // Terrain: bedrock, stone, dirt; its top is at y = 64.
        HOST.fill(-12, 60, -12, 12, 61, 12, BEDROCK);
        // With max exclusive, bedrock fills y = 60, stone y = 61 and 62, and dirt y = 63, so the
        // dirt's top face is y = 64.
        HOST.fill(-12, 61, -12, 12, 63, 12, STONE);
        HOST.fill(-12, 63, -12, 12, 64, 12, DIRT);
        // Ship A: 5x2x5 obsidian; its bottom is wool but for a bedrock corner and an obsidian +x edge,
        // and its +x edge on top is wool. It starts 3 blocks above the floor.
        shipA = HOST.addShip(5, 2, 5, 100000, OBSIDIAN);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                // x < 4 picks layer 0 for x = 0..3 and layer 1 for x = 4, so the bottom is wool
                // except its x = 4 row, and the top's x = 4 row is wool.
                HOST.level.setBlock(GameHost.shipBlock(shipA, x, x < 4 ? 0 : 1, z), WOOL.m_49966_());
            }
        }
        // Overwrites wool that the loop set at (0, 0, 0), so it must come after the loop.
        HOST.level.setBlock(GameHost.shipBlock(shipA, 0, 0, 0), BEDROCK.m_49966_());
        // The position is the box centre's, 1 above the bottom of a 2-high box, so y = 68 puts the
        // bottom at 67, three above the floor at 64.
        shipA.setPosition(0, 68, 0);
        // Ship B: 4x3x4 wool, far off to the side for now.
        shipB = HOST.addShip(4, 3, 4, 20000, WOOL);
        shipB.setPosition(100, 100, 0);
        HOST.player.mainHand = new ItemStack(item);

        System.out.println("\n== Right-clicks with the item");
        HOST.rightClick(new BlockPos(0, 63, 0));
        HOST.rightClick(GameHost.shipBlock(shipA, 2, 1, 2));
        HOST.player.messages.forEach(m -> System.out.println("message: " + m.getString()));
        printHud(GameHost.draw());
        Minecraft.m_91087_().f_91066_.f_92062_ = true;
        System.out.println("HUD with the GUI hidden (F1): " + GameHost.draw().texts.size() + " strings drawn");
        Minecraft.m_91087_().f_91066_.f_92062_ = false;

        System.out.println("\n== Ship A falls at 6 m/s and bounces off the floor");
        // GameHost.tick moves a ship by velocity / 20 each tick, so -6 is 0.3 blocks a tick, and
        // the bottom at 67 needs about 10 ticks to reach 64, where the loop below stops.
        shipA.setVelocity(0, -6, 0);
        tick();
        printForces(shipA, "no drag cached yet");
        tick();
        printForces(shipA, "gravity and drag");
        while (shipA.getWorldAABB().minY() > 64.0) tick();
        // 3 up for 6 ticks lifts the ship 6 × 0.15 = 0.9 blocks before it is stopped.
        shipA.setVelocity(0, 3, 0);
        for (int i = 0; i < 6; i++) tick();
        shipA.setVelocity(0, 0, 0);
        tick();

        System.out.println("\n== Ships A and B driven into each other at 2 m/s each");
        double bottomA = shipA.getWorldAABB().minY();
        // Ship B is 3 high, so a centre 2.5 up puts its bottom 1 above ship A's, and the two
        // overlap by one block in y; in x, A spans -2.5..2.5 and B 6..10, a 3.5 gap closed at 0.2
        // a tick.
        shipB.setPosition(8, bottomA + 2.5, 0);
        shipA.setVelocity(2, 0, 0);
        shipB.setVelocity(-2, 0, 0);
        // The loop below stops when ship A first loses a block, or at global tick 100 if no impact
        // comes.
        int aBlocks = HOST.countShipBlocks(shipA), bBlocks = HOST.countShipBlocks(shipB);
        while (HOST.countShipBlocks(shipA) == aBlocks && tick < 100) tick();
        System.out.printf("ship A lost %d blocks, ship B lost %d%n",
                aBlocks - HOST.countShipBlocks(shipA), bBlocks - HOST.countShipBlocks(shipB));
        shipA.setVelocity(0, 0, 0);
        shipB.setVelocity(0, 0, 0);
        tick();

        System.out.println("\n== The item moves to the off hand, then out of both hands");
        HOST.player.offHand = HOST.player.mainHand;
        HOST.player.mainHand = ItemStack.EMPTY;
        for (int i = 0; i < 4; i++) tick();
        HOST.player.offHand = ItemStack.EMPTY;
        // Readings received so far, so only those sent while neither hand holds the item are
        // counted.
        int received = HOST.player.f_8906_.f_9742_.received.size();
        for (int i = 0; i < 8; i++) tick();
        System.out.println("readings in 8 ticks without the item: " + (HOST.player.f_8906_.f_9742_.received.size() - received));
        while (tick < lastReading + 50) tick();
        // tick() moves lastReading only when a packet arrives, so the loops above wait 50 and then
        // 60 ticks after the latest one.
        System.out.println("HUD 50 ticks after the last reading, fading:");
        printHud(GameHost.draw());
        while (tick < lastReading + 60) tick();
        System.out.print("HUD 60 ticks after the last reading: ");
        printHud(GameHost.draw());

        System.out.println("\n== The item back in hand: right-click the ship twice");
        HOST.player.messages.clear();
        HOST.player.mainHand = new ItemStack(item);
        HOST.rightClick(GameHost.shipBlock(shipA, 2, 1, 2));
        HOST.rightClick(GameHost.shipBlock(shipA, 2, 1, 2));
        HOST.player.messages.forEach(m -> System.out.println("message: " + m.getString()));
    }

    /** One game tick; prints each reading that reached the HUD and what an impact destroyed. */
    static void tick() {
        // The channel adds each decoded message to this list, so growth across the host tick means
        // a reading reached the client.
        List<Object> received = HOST.player.f_8906_.f_9742_.received;
        int readings = received.size();
        // Counts taken before the host tick; their differences afterwards give what that one tick
        // destroyed or spawned.
        int terrain = terrainBlocks();
        int ships = HOST.countShipBlocks(shipA) + HOST.countShipBlocks(shipB);
        int particles = HOST.level.particlesSent;
        int debris = HOST.level.entities.size();
        HOST.tick();
        tick++;
        if (received.size() > readings) {
            lastReading = tick;
            StringBuilder hud = new StringBuilder();
            GameHost.draw().texts.forEach(t -> hud.append(hud.length() > 0 ? " | " : "").append(t.text()));
            System.out.printf("tick %3d HUD: %s%n", tick, hud);
        }
        int shipsLost = ships - HOST.countShipBlocks(shipA) - HOST.countShipBlocks(shipB);
        int terrainLost = terrain - terrainBlocks();
        if (shipsLost + terrainLost > 0) {
            System.out.printf("tick %3d IMPACT: ship blocks destroyed %d, terrain blocks destroyed %d,"
                            + " particles %d, falling-block debris %d%n", tick, shipsLost, terrainLost,
                    HOST.level.particlesSent - particles, HOST.level.entities.size() - debris);
        }
    }

    /** The terrain's solid blocks left. */
    static int terrainBlocks() {
        // Same box as the terrain fills, y 60..63 with max exclusive: 24 × 24 × 4 = 2304 blocks at
        // the start.
        return HOST.countBlocks(-12, 60, -12, 12, 64, 12);
    }

    /**
     * Expects each line to be a MutableComponent whose first sibling is the coloured label; any
     * other line fails the cast or the get(0).
     */
    static void printTooltip(Item item, boolean advanced) {
        List<Component> lines = GameHost.tooltip(item, advanced);
        if (lines.isEmpty()) System.out.println("(no resistance line)");
        for (Component line : lines) {
            Component label = ((MutableComponent) line).getSiblings().get(0);
            System.out.println(line.getString() + "   [" + ((MutableComponent) label).getColor() + "]");
        }
    }

    /**
     * physShips is rebuilt on every host tick, so this shows only the forces from the latest
     * physics tick.
     */
    static void printForces(LoadedServerShip ship, String what) {
        for (PhysShip phys : HOST.physShips) {
            if (phys.getId() != ship.getId()) continue;
            StringBuilder forces = new StringBuilder();
            for (Vector3dc f : phys.forces) forces.append(String.format(" (%.2f, %.2f, %.2f)", f.x(), f.y(), f.z()));
            System.out.printf("tick %3d physics forces on ship %d (%s):%s%n", tick, ship.getId(), what, forces);
        }
    }

    static void printHud(GuiGraphics frame) {
        if (frame.texts.isEmpty()) System.out.println("HUD: nothing drawn");
        // Eight hex digits keep the top byte, which is alpha in Minecraft's ARGB colours.
        frame.fills.forEach(f -> System.out.printf("HUD background %08X%n", f.color()));
        frame.texts.forEach(t -> System.out.printf("HUD %-24s colour %08X%n", t.text(), t.color()));
    }
}
