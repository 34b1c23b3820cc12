/*
 * Defines a light block that extends BaseLightBlock, backed by a1x1par64BlockEntity and ticked
 * through BaseLightBlockEntity::tick when the entity type matches BlockEntities.A1X1PAR64.
 * Placement sets the HANGING property, which then selects the survival check in m_7898_. On use,
 * when the parent's m_6227_ passes, a player with m_6047_ true toggles the position in the shared
 * TheatricalClient.DEBUG_BLOCKS, while otherwise the server sends an OpenExtraLightsScreenPacket
 * for CHANNEL_PANTILT. Because DEBUG_BLOCKS outlives the block, m_6786_ drops the position from it
 * when m_5776_ is true.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.a1x1par64BlockEntity;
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

public class a1x1par64Block extends BaseLightBlock {

    public a1x1par64Block() {
        // Spawning on this block is refused through Blocks::neverAllowSpawn, and the push reaction
        // is DESTROY.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new a1x1par64BlockEntity(blockPos, blockState);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> blockStateBuilder) {
        // Adds no property of its own; HANGING, used below, is inherited rather than declared
        // here.
        super.m_7926_(blockStateBuilder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING becomes true when the context's m_43719_ is Direction.DOWN or when isHanging
        // holds for the target position; either condition alone is enough.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }


    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block survives only while isHanging holds; a standing one needs the state at
        // m_7495_ to have m_60795_ false.
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // With hangDirection UP the player's m_6350_ is used unchanged; otherwise WEST maps to
        // SOUTH, EAST to NORTH, SOUTH to WEST and NORTH to EAST.
        if(hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        if(playerFacing.m_122434_() == Direction.Axis.X) {
            if(playerFacing == Direction.WEST) {
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        }
        if(playerFacing == Direction.SOUTH) {
            return Direction.WEST;
        }
        return Direction.EAST;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // Any other entity type gets a null ticker, so only A1X1PAR64 entities are ticked here.
        return blockEntityType == BlockEntities.A1X1PAR64.get() ? BaseLightBlockEntity::tick : null;
    }

   

    @Override
    public VoxelShape m_5909_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // No collision for entity contexts that carry no entity
        if (pContext instanceof EntityCollisionContext entityCtx && entityCtx.m_193113_() == null)
            return Shapes.m_83040_();
        return super.m_5909_(pState, pLevel, pPos, pContext);
    }

    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The block's own handling runs only when the parent returns PASS; any other parent result
        // is discarded and SUCCESS is returned.
        if(super.m_6227_(pState, pLevel, pPos, pPlayer, pHand, pHit) == InteractionResult.PASS) {
            // With m_6047_ true, the position flips in or out of DEBUG_BLOCKS where f_46443_ is
            // true, and the method returns before any packet is sent.
            if (pPlayer.m_6047_()) {
                if (pLevel.f_46443_) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pPos);
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // The cast to ServerPlayer depends on this branch running only where f_46443_ is
            // false.
            if (!pLevel.f_46443_) {
                new OpenExtraLightsScreenPacket(pPos, TheatricalExtraLightsScreens.CHANNEL_PANTILT).sendTo((ServerPlayer) pPlayer);
            }
        }
        // SUCCESS is returned on every path, including the f_46443_ side where nothing was sent.
        return InteractionResult.SUCCESS;
    }

    public void m_6786_(LevelAccessor pLevel, BlockPos pPos, BlockState pState) {
        // DEBUG_BLOCKS is touched only when m_5776_ is true; the parent's m_6786_ runs afterwards
        // in every case.
        if(pLevel.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.m_6786_(pLevel, pPos, pState);
    }
}
