/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Vector3dc;

public class ShipTransform {
    private final Vector3dc positionInWorld;

    public ShipTransform(Vector3dc positionInWorld) {
        this.positionInWorld = positionInWorld;
    }

    public Vector3dc getPositionInWorld() {
        return positionInWorld;
    }
}
