/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import org.joml.Vector3d;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    public final Vector3d position = new Vector3d();
    public final Vector3d deltaMovement = new Vector3d();

    public UUID m_20148_() {
        return uuid;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.x, position.y, position.z);
    }

    /**
     * This only stores the point; the game's setPos also moves the entity's bounding box.
     */
    public void m_6034_(double x, double y, double z) {
        position.set(x, y, z);
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement.set(x, y, z);
    }
}
