/*
 * Defines a light block backed by BlinderwarmBlockEntity on top of ExtraLightsLightBlock.
 * Placement writes the inherited HANGING property, and m_7898_ re-checks support from that value.
 * Ticking uses BaseLightBlockEntity::tick only for the BLINDER_WARM type. After a PASS from the
 * parent, a use either toggles the position in TheatricalClient.DEBUG_BLOCKS or sends Theatrical's
 * OpenScreen packet for GENERIC_PAN_TILT, and m_6786_ removes the position from that set again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlinderwarmBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.net.OpenScreen;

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

public class BlinderwarmBlock extends ExtraLightsLightBlock {
    public BlinderwarmBlock() {
        // The lambda forwards its four arguments untouched to Theatrical's Blocks.neverAllowSpawn,
        // so spawning on this block is decided there.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3F,3F).m_60955_()
                .m_60922_((blockState, blockGetter, blockPos, entityType)
                        -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, entityType))
                .m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A new BlinderwarmBlockEntity is made per call for the given position and state.
        return new BlinderwarmBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> stateManager){
        // Only delegates, so HANGING and any other state properties come from the parent chain.
        super.m_7926_(stateManager);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // The parent's state is kept, and only HANGING is set. It is true if m_43719_() is
        // Direction.DOWN, otherwise isHanging decides; with DOWN, isHanging is never called,
        // because || short-circuits.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN ||
                isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block re-asks isHanging each time. A standing one stays only while the state
        // at blockPos.m_7495_() has m_60795_() false.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }else{
            BlockPos blockPos2 = blockPos.m_7495_();
            BlockState blockState2 = levelReader.m_8055_(blockPos2);
            return !blockState2.m_60795_();
        }
    }

    /**
     * With clickedFace UP, the result is the placer's m_6350_() direction as is. For other faces
     * it turns: WEST to SOUTH, EAST to NORTH, SOUTH to WEST, NORTH to EAST. A direction not on the
     * X axis and not SOUTH ends in EAST.
     */
    public Direction getLightFacing(Direction clickedFace, Player placer) {
        if(clickedFace == Direction.UP){
            return placer.m_6350_();
        }else{
            Direction playerDir = placer.m_6350_();
            if(playerDir.m_122434_() == Direction.Axis.X){
                if(playerDir == Direction.WEST){
                    return Direction.SOUTH;
                } else{
                    return Direction.NORTH;
                }
            }else{
                if(playerDir == Direction.SOUTH){
                    return Direction.WEST;
                } else{
                    return Direction.EAST;
                }
            }
        }
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the BLINDER_WARM type gets BaseLightBlockEntity::tick; any other type gets null.
        return blockEntityType == BlockEntities.BLINDER_WARM.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState blockState, BlockGetter blockGetter, BlockPos blockPos, CollisionContext context) {
        // The pattern match limits the override to an EntityCollisionContext with m_193113_()
        // null, which gets Shapes.m_83040_(). All other contexts fall back to the parent shape.
        if(context instanceof EntityCollisionContext ctx && ctx.m_193113_() == null){
            return Shapes.m_83040_();

        }
        return super.m_5909_(blockState, blockGetter, blockPos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // Nothing happens unless the parent returns PASS, but SUCCESS is returned on every path.
        if(super.m_6227_(blockState, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS){
            // Both branches run only while level.f_46443_ is false.
            if (!level.f_46443_) {
                if (player.m_6047_()) {
                    // Contains-then-remove-else-add flips membership, so two m_6047_() uses in a
                    // row leave the set as it was.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                } else {
                    // Sends Theatrical's own OpenScreen with GENERIC_PAN_TILT for this position,
                    // casting the player to ServerPlayer for sendTo.
                    new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((ServerPlayer) player);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor levelAccessor, BlockPos blockPos, BlockState blockState) {
        // When m_5776_() is true, DEBUG_BLOCKS loses this position before the parent call, which
        // runs either way.
        if(levelAccessor.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(levelAccessor, blockPos, blockState);
    }
}
