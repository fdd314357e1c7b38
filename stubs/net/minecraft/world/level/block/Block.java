/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    public static final Block AIR = new Block(0.0f, true);

    private final BlockState defaultState;

    /** A solid block; a negative destroy speed makes it unbreakable. */
    public Block(float destroySpeed) {
        this(destroySpeed, false);
    }

    private Block(float destroySpeed, boolean air) {
        defaultState = new BlockState(destroySpeed, air, new FluidState(true));
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
