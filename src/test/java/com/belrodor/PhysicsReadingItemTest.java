/*
 * Checks the Physics Reading item. A right-click on a ship block locks the player onto that ship
 * and sends a first reading at once, and a second click unlocks. While the lock holds, ticks send
 * further readings on a fixed interval. Each test gets a fresh GameHost with one 3x2x3 ship of
 * mass 9000 and the item in the main hand, and reads packets straight from the player's
 * connection.
 */
package com.belrodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.belrodor.example.GameHost;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.joml.Vector3d;
import org.joml.primitives.AABBi;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class PhysicsReadingItemTest {
    private final GameHost host = new GameHost();
    /**
     * Its centre of mass sits at the box's centre, so the first reading's stability is 100.
     */
    private final LoadedServerShip ship = host.addShip(3, 2, 3, 9000, new Block(1.0f));
    /**
     * Offset (1, 1, 1) lies inside the 3x2x3 box, so the click always lands on a hull block.
     */
    private final BlockPos shipBlock = GameHost.shipBlock(ship, 1, 1, 1);
    private final List<Object> received = host.player.f_8906_.f_9742_.received;

    PhysicsReadingItemTest() {
        host.player.mainHand = new ItemStack(GameHost.readingItem());
    }

    private List<String> messages() {
        return host.player.messages.stream().map(Component::getString).toList();
    }

    private int readingsIn(int ticks) {
        int before = received.size();
        for (int i = 0; i < ticks; i++) host.tick();
        return received.size() - before;
    }

    @Test
    void rightClickOnShipLocksWithFirstReadingAndAgainStops() {
        assertEquals(InteractionResult.SUCCESS, host.rightClick(shipBlock));
        assertEquals(List.of(new ShipReadingPacket(9000, 0, 0, 0, 100)), received);
        assertEquals(InteractionResult.SUCCESS, host.rightClick(shipBlock));
        assertEquals(List.of("Tracking ship...", "Ship tracking stopped."), messages());
        // Eight ticks, twice the reading interval, bring nothing once unlocked.
        assertEquals(0, readingsIn(8));
    }

    @Test
    void rightClickFailsOffShipsAndOnEmptyShipyardAndDoesNothingClientSide() {
        assertEquals(InteractionResult.FAIL, host.rightClick(new BlockPos(0, 64, 0)));
        // addShip places ship n at SHIPYARD_START + n * 64 and ids start at 1, so this corner of
        // the shipyard never holds a ship.
        BlockPos emptyShipyard = new BlockPos(VSGameUtilsKt.SHIPYARD_START, 0, VSGameUtilsKt.SHIPYARD_START);
        assertEquals(InteractionResult.FAIL, host.rightClick(emptyShipyard));
        assertEquals(List.of("No ship detected here.", "Could not identify ship."), messages());

        // ServerLevel passes false to Level, and this Level is built with true. Such a click still
        // returns SUCCESS, but it must neither add a message nor send a packet.
        UseOnContext clientClick = new UseOnContext(new Level(true), host.player, shipBlock);
        assertEquals(InteractionResult.SUCCESS, GameHost.readingItem().m_6225_(clientClick));
        assertEquals(2, messages().size());
        assertTrue(received.isEmpty());
    }

    @Test
    void lockedPlayerGetsAReadingEveryFourTicksHoldingTheItemInEitherHand() {
        host.rightClick(shipBlock);
        ship.setVelocity(3, -4, 0);
        // Two readings in 8 ticks means one every 4 ticks.
        assertEquals(2, readingsIn(8));
        // Speed is the length of (3, -4, 0), which is 5. The expected thrust of 3 matches the
        // velocity's x-z part, and lift is 9000 * 0.025 = 225.
        assertEquals(new ShipReadingPacket(9000, 5, 3, 9000 * 0.025, 100), received.get(received.size() - 1));

        host.player.offHand = host.player.mainHand;
        host.player.mainHand = ItemStack.EMPTY;
        // Holding the item in the off hand alone keeps the lock going.
        assertEquals(1, readingsIn(4));
    }

    @Test
    void lockEndsWhenTheItemLeavesBothHandsThePlayerLeavesOrTheShipIsGone() {
        ItemStack held = host.player.mainHand;
        host.rightClick(shipBlock);
        host.player.mainHand = ItemStack.EMPTY;
        // Four ticks with empty hands end the lock, and putting the item back does not resume it.
        assertEquals(0, readingsIn(4));
        host.player.mainHand = held;
        assertEquals(0, readingsIn(4));

        host.rightClick(shipBlock);
        host.server.m_6846_().remove(host.player);
        // Four ticks away from the player list end the lock, and rejoining does not restore it.
        readingsIn(4);
        host.server.m_6846_().add(host.player);
        assertEquals(0, readingsIn(4));

        host.rightClick(shipBlock);
        List<LoadedServerShip> ships = VSGameUtilsKt.getShipObjectWorld(host.level).getLoadedShips();
        ships.remove(ship);
        // Unloading the ship for four ticks ends the lock, and re-adding it brings no more
        // readings.
        assertEquals(0, readingsIn(4));
        ships.add(ship);
        assertEquals(0, readingsIn(4));
    }

    @Test
    void stabilityFallsToZeroOnceTheCentreOfMassIsHalfTheLargestExtentOff() {
        // Each ship is 4x2x2, so its largest extent is 4, and its centre of mass moves 0 to 3
        // blocks off along x. Stability falls linearly to 0 at half the extent: offset 1 gives 100
        // - 100 * 1/2 = 50, and offsets 2 and 3 give 0.
        double[] offsets = {0, 1, 2, 3};
        double[] stability = {100, 50, 0, 0};
        for (int i = 0; i < offsets.length; i++) {
            // The 100000 shift and 64 per case keep these boxes clear of ships made by addShip.
            int x0 = VSGameUtilsKt.SHIPYARD_START + 100_000 + i * 64;
            LoadedServerShip offCentre = new LoadedServerShip(100_000 + i, new AABBi(x0, 0, x0, x0 + 4, 2, x0 + 2),
                    9000, new Vector3d(x0 + 2 + offsets[i], 1, x0 + 1));
            VSGameUtilsKt.getShipObjectWorld(host.level).getLoadedShips().add(offCentre);
            // Clicking the box's corner block locks and reads at once; the second click below
            // unlocks, so the next case starts with no lock.
            host.rightClick(new BlockPos(x0, 0, x0));
            assertEquals(stability[i], ((ShipReadingPacket) received.get(received.size() - 1)).stability(), 1e-9);
            host.rightClick(new BlockPos(x0, 0, x0));
        }
    }
}
