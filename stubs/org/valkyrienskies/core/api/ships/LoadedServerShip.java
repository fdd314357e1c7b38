/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.properties.ShipInertiaData;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

/**
 * A ship made of the shipyard blocks in its ship AABB (max exclusive). It is not rotated: the
 * centre of that box stands at the ship's world position, which the host sets, as it sets the velocity.
 */
public class LoadedServerShip {
    private final long id;
    private final AABBic shipAABB;
    private final ShipInertiaData inertiaData;
    private final Vector3d positionInShip;
    private final Vector3d positionInWorld = new Vector3d();
    private final Vector3d velocity = new Vector3d();

    public LoadedServerShip(long id, AABBic shipAABB, double mass, Vector3dc centerOfMassInShipSpace) {
        this.id = id;
        this.shipAABB = shipAABB;
        this.inertiaData = new ShipInertiaData(mass, centerOfMassInShipSpace);
        this.positionInShip = new Vector3d(shipAABB.minX() + shipAABB.maxX(), shipAABB.minY() + shipAABB.maxY(),
                shipAABB.minZ() + shipAABB.maxZ()).mul(0.5);
    }

    public void setPosition(double x, double y, double z) {
        positionInWorld.set(x, y, z);
    }

    public void setVelocity(double x, double y, double z) {
        velocity.set(x, y, z);
    }

    public long getId() {
        return id;
    }

    public Vector3dc getVelocity() {
        return velocity;
    }

    public ShipInertiaData getInertiaData() {
        return inertiaData;
    }

    public AABBic getShipAABB() {
        return shipAABB;
    }

    public ShipTransform getTransform() {
        return new ShipTransform(new Vector3d(positionInWorld));
    }

    public Matrix4dc getWorldToShip() {
        return new Matrix4d().translation(new Vector3d(positionInShip).sub(positionInWorld));
    }

    public AABBdc getWorldAABB() {
        return new AABBd(shipAABB.minX(), shipAABB.minY(), shipAABB.minZ(), shipAABB.maxX(), shipAABB.maxY(),
                shipAABB.maxZ()).translate(new Vector3d(positionInWorld).sub(positionInShip));
    }
}
