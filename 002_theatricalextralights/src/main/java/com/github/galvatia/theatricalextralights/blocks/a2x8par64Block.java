/*
 * Provides a light block on top of BaseLightBlock that creates an a2x8par64BlockEntity at its
 * position and ticks it through BaseLightBlockEntity::tick. Placement sets the HANGING property,
 * and the survival check reads that same property to choose between isHanging and a test of the
 * state at m_7495_ of the position. An interaction first goes to the base handler. Only when that
 * handler returns PASS does this block toggle the position in TheatricalClient.DEBUG_BLOCKS or
 * send an OpenExtraLightsScreenPacket for CHANNEL_PANTILT. DEBUG_BLOCKS is shared state: entries
 * are added and removed on interaction, and m_6786_ removes this position's entry.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.a2x8par64BlockEntity;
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

public class a2x8par64Block extends BaseLightBlock {

    public a2x8par64Block() {
        // neverAllowSpawn is passed as the spawn predicate and PushReaction.DESTROY as the push
        // reaction. The other chained settings go to BaseLightBlock along with them.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3, 3).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    /**
     * Each call makes a new entity for the given position and state. m_142354_ returns a ticker
     * only when the type it receives equals BlockEntities.A2X8PAR64.
     */
    public @Nullable BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new a2x8par64BlockEntity(blockPos, blockState);
    }

    /**
     * Registers nothing beyond what the super call adds.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING becomes true when m_43719_ is DOWN or isHanging is true for the level and
        // position. For example, m_43719_ UP with isHanging false stores false.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block survives only while isHanging holds. A standing one survives only while
        // the state at m_7495_ is not m_60795_.
        if (blockState.m_61143_(HANGING))
            return isHanging(levelReader, blockPos);
        else
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    /**
     * hangDirection UP returns the player's m_6350_ unchanged. Any other hangDirection remaps it:
     * WEST gives SOUTH, EAST gives NORTH, SOUTH gives WEST, and anything else gives EAST. For
     * example, hanging DOWN while facing EAST gives NORTH.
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
        // Any type other than the registered A2X8PAR64 value gets null, so no ticker.
        return blockEntityType == BlockEntities.A2X8PAR64.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an EntityCollisionContext whose m_193113_ is null gets Shapes.m_83040_. Every other
        // context gets the base shape.
        if ((context instanceof EntityCollisionContext ctx) && ctx.m_193113_() == null)
            return Shapes.m_83040_();

        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Acts only when the base handler passed.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            // With m_6047_ true the position is toggled in DEBUG_BLOCKS on the client and no
            // screen is opened.
            if(player.m_6047_()) {
                if(level.f_46443_) {
                    // Contains-then-remove, else add, so two uses in a row leave the set as it
                    // was.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    }else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // Returning here keeps the packet below from being sent while m_6047_ is true.
                return InteractionResult.SUCCESS;
            }
            // The ServerPlayer cast below depends on f_46443_ being false.
            if(!level.f_46443_) {
                // The packet carries the position and CHANNEL_PANTILT and is sent to the
                // interacting player alone.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.CHANNEL_PANTILT).sendTo((ServerPlayer)player);
            }
        }
        // This line is also reached when the base handler returned something other than PASS, so
        // that result is replaced and every path returns SUCCESS.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // The entry is cleared before the super call. Otherwise a position toggled in m_6227_
        // would remain in DEBUG_BLOCKS after this block goes.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }


}
