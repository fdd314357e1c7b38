/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.ships;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** A ship as the physics thread sees it for one physics tick. */
public class PhysShip {
    private final long id;
    private final double mass;
    private final boolean isStatic;
    /** The forces applied in this physics tick, kept so the host can read them. */
    public final List<Vector3dc> forces = new ArrayList<>();

    public PhysShip(long id, double mass, boolean isStatic) {
        this.id = id;
        this.mass = mass;
        this.isStatic = isStatic;
    }

    public long getId() {
        return id;
    }

    public double getMass() {
        return mass;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void applyInvariantForce(Vector3dc force) {
        forces.add(new Vector3d(force));
    }
}
