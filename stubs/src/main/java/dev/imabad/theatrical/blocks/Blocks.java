// Stand-in for the parent lighting mod's Blocks: its block helpers (the spawn rule light blocks use).
package dev.imabad.theatrical.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    private Blocks() {}

    /** Spawn rule for fixtures: no entity may spawn on one. */
    public static boolean neverAllowSpawn(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> type) {
        return false;
    }
}
