/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.internal.world;

import java.util.ArrayList;
import java.util.List;

import org.valkyrienskies.core.api.ships.LoadedServerShip;

public class VsiServerShipWorld {
    private final List<LoadedServerShip> loadedShips = new ArrayList<>();

    /** The loaded ships; the host adds and removes them. */
    public List<LoadedServerShip> getLoadedShips() {
        return loadedShips;
    }
}
