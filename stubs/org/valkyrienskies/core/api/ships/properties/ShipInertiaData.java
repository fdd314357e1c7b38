/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Vector3dc;

public class ShipInertiaData {
    private final double mass;
    private final Vector3dc centerOfMassInShipSpace;

    public ShipInertiaData(double mass, Vector3dc centerOfMassInShipSpace) {
        this.mass = mass;
        this.centerOfMassInShipSpace = centerOfMassInShipSpace;
    }

    public double getMass() {
        return mass;
    }

    public Vector3dc getCenterOfMassInShipSpace() {
        return centerOfMassInShipSpace;
    }
}
