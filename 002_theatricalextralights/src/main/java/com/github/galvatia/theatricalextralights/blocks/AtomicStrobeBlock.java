/*
 * A strobe light block built on BaseLightBlock. It creates an AtomicStrobeBlockEntity for each
 * position and gives that entity type BaseLightBlockEntity::tick as its ticker. When placed, it
 * sets HANGING and picks a light facing from the player's direction, and HANGING later decides
 * whether the block can stay. When the base interaction passes, sneaking toggles the position in
 * the client-side TheatricalClient.DEBUG_BLOCKS set; otherwise the server sends the channel menu
 * packet. Removal on the client clears that debug entry before delegating to the superclass.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.AtomicStrobeBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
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

public class AtomicStrobeBlock extends BaseLightBlock {
    public AtomicStrobeBlock() {
        // The spawn predicate is Blocks::neverAllowSpawn, and PushReaction.DESTROY makes the block
        // break when a piston pushes it rather than move.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3f, 3f).m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placed block gets its own entity holding this position and state.
        return new AtomicStrobeBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This only delegates, so every state property, including HANGING used below, comes from
        // BaseLightBlock.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Clicking a face whose direction is DOWN forces HANGING to true whatever isHanging says;
        // otherwise isHanging at the target position decides.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block stays only while isHanging holds; a standing one needs the state below
        // to return false from m_60795_.
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // With an UP hang direction the light follows the player's direction directly; otherwise
        // the mapping is WEST to SOUTH, any other X-axis direction to NORTH, SOUTH to WEST, and
        // anything else to EAST.
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        } else {
            var playerFacing = placingPlayer.m_6350_();

            if (playerFacing.m_122434_() == Direction.Axis.X) {
                if (playerFacing == Direction.WEST) {
                    return Direction.SOUTH;
                }
                return Direction.NORTH;
            } else {
                if (playerFacing == Direction.SOUTH) {
                    return Direction.WEST;
                }
                return Direction.EAST;
            }

        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Other entity types get a null ticker, so only the strobe entity runs tick.
        return blockEntityType == BlockEntities.ATOMIC_STROBE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An entity context whose m_193113_ is null gets Shapes.m_83040_ instead of the inherited
        // shape; all other contexts use the superclass result.
        if (context instanceof EntityCollisionContext entityCollisionContext) {
            if (entityCollisionContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The strobe's own handling runs only when the base interaction returns PASS; every path
        // still returns SUCCESS.
        if (super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            // Sneaking toggles this position in TheatricalClient.DEBUG_BLOCKS on the client and
            // returns before the channel menu packet is sent.
            if (player.m_6047_()) {
                if (level.f_46443_) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // The cast to ServerPlayer below relies on this branch running only when f_46443_ is
            // false.
            if (!level.f_46443_) {
                // The packet carries the block position and the CHANNEL_MENU screen id, so the
                // client knows which light's menu to open.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.CHANNEL_MENU).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Only when m_5776_ is true is the position dropped from DEBUG_BLOCKS, so a removed block
        // leaves no stale debug entry in that set.
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }

}
