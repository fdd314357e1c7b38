/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.mod.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.internal.world.VsiServerShipWorld;

public class VSGameUtilsKt {
    /** The shipyard: every block whose x and z are both at least this, far from the world's origin. */
    public static final int SHIPYARD_START = 28_000_000;

    private static final Map<ServerLevel, VsiServerShipWorld> SHIP_WORLDS = new WeakHashMap<>();

    public static VsiServerShipWorld getShipObjectWorld(ServerLevel level) {
        return SHIP_WORLDS.computeIfAbsent(level, l -> new VsiServerShipWorld());
    }

    public static boolean isBlockInShipyard(Level level, int x, int y, int z) {
        return x >= SHIPYARD_START && z >= SHIPYARD_START;
    }

    public static boolean isBlockInShipyard(Level level, BlockPos pos) {
        return isBlockInShipyard(level, pos.x(), pos.y(), pos.z());
    }

    /** The loaded ship whose shipyard bounds hold pos, else null. */
    public static LoadedServerShip getShipObjectManagingPos(ServerLevel level, BlockPos pos) {
        for (LoadedServerShip ship : getShipObjectWorld(level).getLoadedShips()) {
            AABBic box = ship.getShipAABB();
            if (pos.x() >= box.minX() && pos.x() < box.maxX() && pos.y() >= box.minY() && pos.y() < box.maxY()
                    && pos.z() >= box.minZ() && pos.z() < box.maxZ()) return ship;
        }
        return null;
    }
}
