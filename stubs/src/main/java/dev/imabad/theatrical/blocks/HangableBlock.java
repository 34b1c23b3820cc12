// Stand-in for the parent lighting mod's HangableBlock: a block that may hang from a support, with the direction of that support.
package dev.imabad.theatrical.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HangableBlock extends Block {
    /** Direction from the block to the support it was placed against (UP: hung under a ceiling, DOWN: stands on a floor). */
    public static final DirectionProperty HANG_DIRECTION = DirectionProperty.m_61549_("hang_direction", Direction.values());

    protected HangableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(HANG_DIRECTION);
    }

    /** A block at pos hangs when there is something (not air) right above it to hang from. */
    public boolean isHanging(LevelReader level, BlockPos pos) {
        return !level.m_8055_(pos.m_7494_()).m_60795_();
    }
}
