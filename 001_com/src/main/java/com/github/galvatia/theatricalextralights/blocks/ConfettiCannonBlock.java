/*
 * Defines a block backed by ConfettiCannonBlockEntity, built on ExtraLightsLightBlock with
 * HANGING-based placement and support. m_142354_ supplies ConfettiCannonBlockEntity::tick only for
 * the CONFETTI_CANNON type. After a PASS from the parent, a use toggles DEBUG_BLOCKS when f_46443_
 * and m_6047_() are both true, or sends Theatrical's OpenScreen for GENERIC_DMX when both are
 * false. m_6786_ clears the position from DEBUG_BLOCKS.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.ConfettiCannonBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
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

public class ConfettiCannonBlock extends ExtraLightsLightBlock{

    public ConfettiCannonBlock() {
        // m_60913_ receives two different values, 2.5f then 3f. The spawn predicate passes all
        // four arguments unchanged to Theatrical's Blocks.neverAllowSpawn.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(2.5f, 3f).m_60955_()
                .m_60922_((blockState, blockGetter, blockPos, entityType)
                        -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, entityType))
                .m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A fresh ConfettiCannonBlockEntity is built per call for this position and state.
        return new ConfettiCannonBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Delegates only, so every state property, HANGING included, is defined by the parent
        // chain.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // HANGING becomes true for m_43719_() equal to Direction.DOWN without consulting
        // isHanging. For any other value, isHanging's answer is used.
        return super.m_5573_(context).m_61124_(HANGING, context.m_43719_() == Direction.DOWN ||
                isHanging(context.m_43725_(), context.m_8083_()));
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos){
        // A hanging block re-runs isHanging. A standing one survives only while the state at
        // pos.m_7495_() has m_60795_() false.
        if (state.m_61143_(HANGING)) {
            return isHanging(level, pos);
        } else {
            BlockPos blockPos2 = pos.m_7495_();
            BlockState blockState2 = level.m_8055_(blockPos2);
            return !blockState2.m_60795_();
        }
    }

    /**
     * There are two cases. UP returns the placer's m_6350_() direction as is, and any other face,
     * DOWN included, returns m_122424_() of that direction.
     */
    public Direction getLightFacing(Direction clickedFace, Player placer) {
        if(clickedFace == Direction.UP) {
            return placer.m_6350_();
        }
        return placer.m_6350_().m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Supplies the entity's own static tick only when the requested type is CONFETTI_CANNON;
        // other types get null.
        return type == BlockEntities.CONFETTI_CANNON.get() ? ConfettiCannonBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an EntityCollisionContext with m_193113_() null gets Shapes.m_83040_(); all other
        // contexts use the parent's shape.
        if (context instanceof EntityCollisionContext ctx && ctx.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            // When f_46443_ is true, only an m_6047_() use does anything: the toggle, then an
            // early SUCCESS. When it is false, only a use with m_6047_() false sends the screen
            // packet. Every path ends in SUCCESS.
            if (level.f_46443_) {
                if (player.m_6047_()) {
                    // Toggles the position: one use adds it, and the next removes it.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if (!player.m_6047_()) {
                // The player is cast to ServerPlayer, and Theatrical's OpenScreen carries this
                // position and GENERIC_DMX.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // While m_5776_() is true, the position leaves DEBUG_BLOCKS. The parent call follows
        // unconditionally.
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
