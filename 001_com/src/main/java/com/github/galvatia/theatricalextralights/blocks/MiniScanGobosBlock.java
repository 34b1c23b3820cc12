/*
 * Defines a scanner-style theatrical light block backed by MiniScanGobosBlockEntity and ticked
 * through BaseLightBlockEntity.tick. Its placement, survival and facing rules follow the same
 * HANGING pattern as the LED facade and MAC VIP blocks. A use that the parent passes on opens
 * Theatrical's GENERIC_DMX screen from the server, unless the player is sneaking. On the client a
 * sneaking player instead toggles the position in TheatricalClient.DEBUG_BLOCKS, and destroying
 * the block removes that entry.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MiniScanGobosBlockEntity;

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

public class MiniScanGobosBlock extends ExtraLightsLightBlock {

    public MiniScanGobosBlock() {
        // The property chain matches the mini bar and MAC VIP blocks, with the shared MapColor
        // constant and spawning refused through neverAllowSpawn.
        super(Properties.m_284310_()
                .m_60999_()
                .m_60913_(3.0F,3.0F)
                .m_60955_()
                .m_60922_((state, getter, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, getter, pos,entityType))
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new MiniScanGobosBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds nothing of its own, so the available state properties are the parent's.
        super.m_7926_(builder);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Clicking a DOWN face or finding isHanging already true sets HANGING, and the survival
        // check reuses that flag.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // Hanging blocks defer to isHanging. Standing ones require the state at blockPos.m_7495_()
        // to fail m_60795_.
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // UP keeps the player's m_6350_ direction. Every other hang direction gets the m_122424_
        // of it, unlike the mini bar's sideways table.
        if(hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        return playerFacing.m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only MINI_SCAN_GOBO entities receive BaseLightBlockEntity.tick; every other type gets
        // null.
        return blockEntityType == BlockEntities.MINI_SCAN_GOBO.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the EntityCollisionContext carries no entity, m_193113_() is null and the m_83040_
        // shape is returned. Otherwise the parent decides.
        if(context instanceof EntityCollisionContext entityCollisionContext) {
            if(entityCollisionContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        if (super.m_6227_(state, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS) {
            // The server sends the DMX screen unless the player sneaks. The debug toggle lives in
            // the client branch.
            if(!level.f_46443_) {
                // A sneaking player gets no packet on the server, yet the method still falls
                // through to SUCCESS.
                if(!player.m_6047_()) {
                    // The ServerPlayer cast holds because this branch runs only where f_46443_ is
                    // false.
                    new OpenScreen(blockPos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
                }
            } else {
                if(player.m_6047_()) {
                    // Repeated sneaking uses alternate between adding and removing blockPos, so
                    // two uses leave the set as it was.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    // This early return gives the same result as falling through to the final
                    // SUCCESS.
                    return InteractionResult.SUCCESS;
                }
            }
        }
        // SUCCESS is returned whatever the parent answered, so the use never passes on to other
        // handlers.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos blockPos, BlockState blockState) {
        // Clearing the entry on the m_5776_() side before the parent runs keeps DEBUG_BLOCKS from
        // holding a destroyed block's position.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(level, blockPos, blockState);
    }
}
