/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.internal.world;

import java.util.List;

import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;

public class VsiPhysLevel implements PhysLevel {
    private final List<PhysShip> ships;

    public VsiPhysLevel(List<PhysShip> ships) {
        this.ships = ships;
    }

    public List<PhysShip> getAllPhysShips() {
        return ships;
    }
}
