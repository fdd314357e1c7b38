/*
 * Checks how the mod craters ships and terrain, and what forces it adds, all driven through
 * GameHost ticks. When a ship's velocity reverses sharply between ticks, blocks are removed from
 * an energy budget of mass × dV × 0.0003. Per the arithmetic here, each weak block costs 5.5,
 * while unbreakable blocks are never removed. Further tests cover the thresholds, a 20-tick
 * cooldown, two overlapping ships and the physics-tick forces.
 */
package com.belrodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.belrodor.example.GameHost;
import net.minecraft.world.level.block.Block;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.events.PhysTickEvent;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

class ShipCollisionHandlerTest {
    private static final Block WEAK = new Block(0.5f);
    private static final Block UNBREAKABLE = new Block(-1.0f);

    private GameHost host;

    /** A 3x2x3 ship of weak blocks just above a floor of weak blocks whose top is at y = 64. */
    private LoadedServerShip shipAboveFloor(double mass) {
        // Every call makes a fresh host, so the looped cases share neither the level nor any
        // crater state.
        host = new GameHost();
        host.fill(-8, 60, -8, 8, 64, 8, WEAK);
        LoadedServerShip ship = host.addShip(3, 2, 3, mass, WEAK);
        ship.setPosition(0.5, 65.5, 0.5);
        return ship;
    }

    private int terrainBlocks() {
        return host.countBlocks(-8, 60, -8, 8, 64, 8);
    }

    /** The ship moves at vy1 for a tick, then at vy2. */
    private void changeVelocity(LoadedServerShip ship, double vy1, double vy2) {
        // GameHost.tick moves the ship by a twentieth of its velocity per tick; from -6 to 2 the
        // change dV is 8.
        ship.setVelocity(0, vy1, 0);
        host.tick();
        ship.setVelocity(0, vy2, 0);
        host.tick();
    }

    @Test
    void reversalCratersShipThenTerrainKeepingUnbreakableBlocks() {
        LoadedServerShip ship = shipAboveFloor(40000);
        // The whole top layer plus one bottom corner is unbreakable, leaving 8 weak blocks on the
        // leading bottom face.
        for (int x = 0; x < 3; x++)
            for (int z = 0; z < 3; z++) host.level.setBlock(GameHost.shipBlock(ship, x, 1, z), UNBREAKABLE.m_49966_());
        host.level.setBlock(GameHost.shipBlock(ship, 0, 0, 0), UNBREAKABLE.m_49966_());
        int terrain = terrainBlocks();

        // dV 8: budget 96; 8 ship blocks at 5.5 leave 52, a third of it craters 3 terrain blocks at 5.5.
        changeVelocity(ship, -6, 2);
        // The 10 blocks left are exactly the 10 unbreakable ones.
        assertEquals(10, host.countShipBlocks(ship));
        assertEquals(terrain - 3, terrainBlocks());
        // Eleven blocks were broken (8 of the ship, 3 of the terrain) at 10 particles each, with
        // at most one entity per broken block.
        assertEquals(11 * 10, host.level.particlesSent);
        assertTrue(host.level.entities.size() <= 11);
    }

    @Test
    void craterStartsAtTheFirstSolidBlockBehindAnEmptyLeadingFace() {
        host = new GameHost();
        LoadedServerShip ship = host.addShip(1, 7, 1, 40000, WEAK);
        // This clears the lowest block, so the leading face is empty and the crater must begin at
        // the block above it.
        host.level.m_46961_(GameHost.shipBlock(ship, 0, 0, 0), false);
        ship.setPosition(0.5, 100, 0.5);
        // budget 96: all six blocks above the empty bottom lie within 5 of the lowest of them.
        changeVelocity(ship, -6, 2);
        // A budget of 96 covers 17 blocks at 5.5 each, so all six remaining go.
        assertEquals(0, host.countShipBlocks(ship));
    }

    @Test
    void shipDebrisLeavesTheTerrainItStandsInAlone() {
        host = new GameHost();
        // Unbreakable terrain fills y 60 to 70 around the origin, so the ship sits inside it.
        host.fill(-8, 60, -8, 8, 70, 8, UNBREAKABLE);
        LoadedServerShip ship = host.addShip(3, 2, 3, 60000, WEAK);
        ship.setPosition(0.5, 65.5, 0.5);
        // budget 144 takes all 18 ship blocks; each may fall as debris where it stands in the terrain.
        changeVelocity(ship, -6, 2);
        assertEquals(0, host.countShipBlocks(ship));
        // Every terrain block remains: 16 × 10 × 16 = 2560.
        assertEquals(16 * 10 * 16, host.countBlocks(-8, 60, -8, 8, 70, 8));
    }

    @Test
    void noCraterBelowDeltaVOrMassOrWithoutReversal() {
        double[][] cases = {
                {40000, -2, 1.9},  // dV 3.9
                {7999, -6, 2},     // under 8000 mass
                {40000, -2, -7},   // speeding up, not a reversal
                {8000, -2, 2},     // dV 4 and 8000 mass: one 5.5 block from a 9.6 budget
        };
        // Each case lies just off a threshold: dV 3.9 against 4, mass 7999 against 8000, a
        // speed-up that is no reversal, and one case exactly at both limits.
        for (double[] c : cases) {
            LoadedServerShip ship = shipAboveFloor(c[0]);
            changeVelocity(ship, c[1], c[2]);
            // Only the case at both limits loses a block (9.6 buys one at 5.5); the others keep
            // all 18 = 3 × 2 × 3.
            assertEquals(c == cases[3] ? 17 : 18, host.countShipBlocks(ship));
        }
    }

    @Test
    void noSecondCraterWithinTwentyTicks() {
        LoadedServerShip ship = shipAboveFloor(10000);
        changeVelocity(ship, -6, 2);
        int left = host.countShipBlocks(ship);
        ship.setVelocity(0, -6, 0);
        // These 19 steady ticks at -6 lose nothing. The reversal on the twentieth tick after the
        // crater must remove blocks again.
        for (int i = 0; i < 19; i++) host.tick();
        assertEquals(left, host.countShipBlocks(ship));
        ship.setVelocity(0, 2, 0);
        host.tick();
        assertTrue(host.countShipBlocks(ship) < left);
    }

    @Test
    void overlappingShipsBothCrateredWithHalfTheBudget() {
        double[] relativeSpeeds = {2.9, 4.0};
        int[] lostEach = {0, 2};
        for (int i = 0; i < 2; i++) {
            host = new GameHost();
            LoadedServerShip a = host.addShip(3, 2, 3, 20000, WEAK);
            LoadedServerShip b = host.addShip(3, 2, 3, 10000, WEAK);
            a.setPosition(0, 100, 0);
            b.setPosition(2.5, 100, 0);
            // The two ships move toward each other at half the relative speed each. With a at x 0
            // and b at 2.5, their 3-wide boxes already overlap.
            a.setVelocity(relativeSpeeds[i] / 2, 0, 0);
            b.setVelocity(-relativeSpeeds[i] / 2, 0, 0);
            host.tick();
            // budget 4 * 20000 * 0.0003 = 24, 12 for each ship: two 5.5 blocks each.
            assertEquals(18 - lostEach[i], host.countShipBlocks(a));
            // At a relative speed of 2.9 neither ship loses a block; at 4.0 each loses two, as 12
            // / 5.5 rounds down to 2.
            assertEquals(18 - lostEach[i], host.countShipBlocks(b));
        }
    }

    @Test
    void physicsTickAppliesExtraGravityAndCachedDrag() {
        host = new GameHost();
        LoadedServerShip ship = host.addShip(3, 2, 3, 50000, WEAK);
        ship.setVelocity(3, 0, -4);
        host.tick();
        // The first tick brings only the extra gravity force; no drag is applied yet, since drag
        // uses a value cached on an earlier tick.
        assertEquals(List.of(new Vector3d(0, -0.5, 0)), host.physShips.get(0).forces);
        host.tick();
        // area across (0.6, 0, -0.8): 0.6 * 2*3 + 0.8 * 3*2 = 8.4; drag 0.5 * 8.4 * 25 = 105.
        List<?> forces = host.physShips.get(0).forces;
        assertEquals(2, forces.size());
        // Drag of 105 acts against the unit velocity (0.6, 0, -0.8), which gives (-63, 0, 84). The
        // 25 in the drag arithmetic is the speed squared, 3² + 4².
        assertTrue(new Vector3d(-63, 0, 84).equals((Vector3d) forces.get(1), 1e-9));

        // A PhysShip built with true, where GameHost always passes false, must get no force at
        // all.
        PhysShip anchored = new PhysShip(ship.getId(), 50000, true);
        ValkyrienSkiesMod.getApi().getPhysTickEvent().emit(new PhysTickEvent(new VsiPhysLevel(List.of(anchored))));
        assertTrue(anchored.forces.isEmpty());
    }
}
