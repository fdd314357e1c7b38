/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public int f_31942_;
    public boolean f_31943_ = true;

    /** Spawns a falling block at pos, leaving air where it falls from; it stays in the level's entities. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        // The state is ignored, while the game's falling block carries it.
        FallingBlockEntity entity = new FallingBlockEntity();
        level.setBlock(pos, Block.AIR.m_49966_());
        entity.m_6034_(pos.x() + 0.5, pos.y(), pos.z() + 0.5);
        level.entities.add(entity);
        return entity;
    }
}
