// Stand-in for Minecraft's BlockItem: the item of a block; place() is how the host puts a block down the way a player would (state for placement, survival check, set, setPlacedBy).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Only air counts as free; Minecraft also places into replaceable blocks.
        if (!level.m_8055_(pos).m_60795_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL;
        level.m_7731_(pos, state, 11);
        BlockState placed = level.m_8055_(pos);
        placed.m_60734_().m_6402_(level, pos, placed, context.m_43723_(), context.m_43722_());
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
