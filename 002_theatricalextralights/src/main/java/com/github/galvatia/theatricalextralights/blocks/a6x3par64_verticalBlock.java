/*
 * Defines a BaseLightBlock subclass whose block entity is an a6x3par64_verticalBlockEntity, ticked
 * through BaseLightBlockEntity::tick when the type matches BlockEntities.A6X3PAR64_VERTICAL. The
 * HANGING property links placement and survival: m_5573_ writes it, and m_7898_ reads it to choose
 * between isHanging and a check of the state at m_7495_. Interaction defers to the base handler
 * and acts only on a PASS result. With m_6047_ true it toggles the position in
 * TheatricalClient.DEBUG_BLOCKS; otherwise it sends an OpenExtraLightsScreenPacket naming
 * CHANNEL_PANTILT. m_6786_ clears the position from that shared set, so the set and the
 * interaction handler must be kept in step.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.a6x3par64_verticalBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class a6x3par64_verticalBlock extends BaseLightBlock {

    public a6x3par64_verticalBlock() {
        // The settings chain sets neverAllowSpawn as the spawn predicate and PushReaction.DESTROY
        // as the push reaction, and all of it is handed to BaseLightBlock.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3, 3).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    public @Nullable BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A new entity is created on every call. Ticking depends on m_142354_ matching the type it
        // is given against A6X3PAR64_VERTICAL.
        return new a6x3par64_verticalBlockEntity(blockPos, blockState);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the super call registers properties here.
        super.m_7926_(builder);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Either m_43719_ being DOWN or isHanging returning true sets HANGING. For example,
        // m_43719_ NORTH with isHanging true still stores true.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // The stored HANGING value picks the rule. Hanging blocks need isHanging to stay true, and
        // others need a state at m_7495_ that is not m_60795_.
        if (blockState.m_61143_(HANGING))
            return isHanging(levelReader, blockPos);
        else
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    /**
     * hangDirection UP returns the player's m_6350_ as is. Otherwise the X-axis cases map WEST to
     * SOUTH and EAST to NORTH, and of the rest SOUTH maps to WEST and every other value to EAST.
     * For example, hanging DOWN and facing NORTH gives EAST.
     */
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if (hangDirection == Direction.UP)
            return placingPlayer.m_6350_();
        Direction direction = placingPlayer.m_6350_();
        if (direction.m_122434_() == Direction.Axis.X)
            if (direction == Direction.WEST)
                return Direction.SOUTH;
            else
                return Direction.NORTH;
        else if (direction == Direction.SOUTH)
            return Direction.WEST;
        else
            return Direction.EAST;
    }

    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // A mismatched type yields null, which gives that entity no ticker.
        return blockEntityType == BlockEntities.A6X3PAR64_VERTICAL.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shapes.m_83040_ is returned only for an EntityCollisionContext whose m_193113_ is null.
        // Other contexts fall through to the base shape.
        if ((context instanceof EntityCollisionContext ctx) && ctx.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(state, level, pos, context);
    }


    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Runs only if the base handler returned PASS.
        if (super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            // When m_6047_ is true, toggles this position in DEBUG_BLOCKS where f_46443_ is true
            // and skips the screen packet.
            if (player.m_6047_()) {
                if (level.f_46443_) {
                    // Membership is flipped each time, so an even number of uses restores the
                    // earlier set.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // Returning here means sneaking with m_6047_ never reaches the packet code.
                return InteractionResult.SUCCESS;
            }
            // The screen packet goes out only where f_46443_ is false, which is what makes the
            // ServerPlayer cast hold.
            if (!level.f_46443_) {
                // The packet names this position and CHANNEL_PANTILT and goes only to the
                // interacting player.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.CHANNEL_PANTILT).sendTo((ServerPlayer) player);
            }
        }
        // The base handler's own non-PASS result is not returned; SUCCESS is returned on every
        // path.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // The removal runs before the super call and only where m_5776_ is true. It drops any
        // entry that m_6227_ added for this position.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }

}
