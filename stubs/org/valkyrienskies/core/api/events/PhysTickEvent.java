/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.events;

import org.valkyrienskies.core.api.world.PhysLevel;

public class PhysTickEvent {
    private final PhysLevel world;

    public PhysTickEvent(PhysLevel world) {
        this.world = world;
    }

    public PhysLevel getWorld() {
        return world;
    }
}
