// Stand-in for the parent lighting mod's BaseLightBlock: a light fixture block, hanging or standing, facing set when placed.
package dev.imabad.theatrical.blocks.light;

import dev.imabad.theatrical.blocks.HangableBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BaseLightBlock extends HangableBlock implements EntityBlock {
    /** Whether the fixture hangs from its support (drawn upside down) rather than standing on it. */
    public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
    /** The way the fixture's front points, from getLightFacing when placed. */
    public static final DirectionProperty FACING = DirectionProperty.m_61549_("facing", Direction.values());

    protected BaseLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49965_().m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(HANG_DIRECTION, Direction.DOWN)
                .m_61124_(HANGING, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(FACING, HANGING);
    }

    /**
     * The support is the block whose face was clicked, so the hang direction is the opposite of that face;
     * the facing comes from getLightFacing and HANGING from isHanging (subclasses refine HANGING).
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction hangDirection = context.m_43719_().m_122424_();
        return m_49966_()
                .m_61124_(HANG_DIRECTION, hangDirection)
                .m_61124_(FACING, getLightFacing(hangDirection, context.m_43723_()))
                .m_61124_(HANGING, isHanging(context.m_43725_(), context.m_8083_()));
    }

    /** The facing a fixture placed by placingPlayer against a support in hangDirection gets: here the way the player looks. */
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        return placingPlayer.m_6350_();
    }

    /** Using a fixture does nothing here: PASS lets the subclass go on (open its screen). */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
