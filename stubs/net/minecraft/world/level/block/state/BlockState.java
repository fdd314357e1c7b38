/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

/**
 * Knows no block or properties, unlike the game's state, which has both.
 */
public class BlockState {
    private final float destroySpeed;
    private final boolean air;
    private final FluidState fluidState;

    public BlockState(float destroySpeed, boolean air, FluidState fluidState) {
        this.destroySpeed = destroySpeed;
        this.air = air;
        this.fluidState = fluidState;
    }

    public float m_60800_(Level level, BlockPos pos) {
        return destroySpeed;
    }

    public boolean m_60795_() {
        return air;
    }

    public FluidState m_60819_() {
        return fluidState;
    }
}
