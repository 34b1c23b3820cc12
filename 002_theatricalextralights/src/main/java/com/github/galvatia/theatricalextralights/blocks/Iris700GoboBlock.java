/*
 * Builds a light block on BaseLightBlock whose Iris700GoboBlockEntity is ticked by the shared
 * BaseLightBlockEntity::tick rather than by a tick of its own. The placement state sets the
 * inherited HANGING flag, and m_7898_ reads that flag back to pick between isHanging and a check
 * for a non-air block below. Using the block either opens the generic DMX screen server-side or
 * toggles the position in TheatricalClient.DEBUG_BLOCKS client-side. m_6786_ removes the position
 * from that set again on destruction.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.Iris700GoboBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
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

public class Iris700GoboBlock extends BaseLightBlock {

        public Iris700GoboBlock() {
            // Both strength values are 3f. Pistons destroy the block, and the spawn predicate
            // blocks mob spawning on it.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60999_()
                    .m_60913_(3f, 3f)
                    .m_60955_()
                    .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                    .m_284180_(MapColor.f_283906_)
                    .m_60918_(SoundType.f_56743_)
                    .m_278166_(PushReaction.DESTROY));
        }

        @org.jetbrains.annotations.Nullable
        public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
            return new Iris700GoboBlockEntity(blockPos, blockState);
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
            super.m_7926_(pBuilder);
        }

        @Override
        @org.jetbrains.annotations.Nullable
        public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
            // Example: clicking the underside of a block gives DOWN, so HANGING is true whatever
            // isHanging says. Any other face leaves the result to isHanging at the target
            // position.
            return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
        }

        @Override
        public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
            // The support rule follows the stored flag, not the current surroundings. Hanging
            // states defer to isHanging, and standing ones need a non-air block below.
            if (blockState.m_61143_(HANGING)) {
                return isHanging(levelReader, blockPos);
            }
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }

        @Override
        public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
            // With hangDirection UP the light takes the player's facing. Any other hang direction
            // gives the opposite, so a player facing EAST yields WEST.
            if (hangDirection == Direction.UP) {
                return placingPlayer.m_6350_();
            }
            Direction direction = placingPlayer.m_6350_();
            return direction.m_122424_();
        }

        @Override
        @org.jetbrains.annotations.Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
            // Only the IRIS_700_GOBO type is ticked, using the generic light tick. Any other type
            // gets null.
            return blockEntityType == BlockEntities.IRIS_700_GOBO.get() ? BaseLightBlockEntity::tick : null;
        }

        @Override
        public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            if (context instanceof EntityCollisionContext) {
                EntityCollisionContext entityCollisionContext = (EntityCollisionContext)context;
                // A query with an entity context but no entity sees an empty shape. Queries that
                // carry an entity, and other contexts, get the parent's shape.
                if (entityCollisionContext.m_193113_() == null) {
                    return Shapes.m_83040_();
                }
            }
            return super.m_5909_(state, level, pos, context);
        }

        @Override
        public InteractionResult m_6227_(BlockState pState, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
            // The DMX screen and the debug toggle run only when the parent's own handling returns
            // PASS.
            if (super.m_6227_(pState, world, pos, player, hand, result) == InteractionResult.PASS) {
                // The server opens the DMX screen for this position unless the player sneaks. The
                // ServerPlayer cast holds only on this side.
                if (!world.f_46443_) {
                    if (!player.m_6047_()) {
                        var screen = new OpenScreen(pos, TheatricalScreen.GENERIC_DMX);
                        screen.sendTo((ServerPlayer)player);
                    }
                } else if (player.m_6047_()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            }
            // Non-PASS parent results, the server branch and non-sneaking client uses all return
            // SUCCESS as well.
            return InteractionResult.SUCCESS;
        }

        @Override
        public void m_6786_(LevelAccessor world, BlockPos pos, BlockState state) {
            // The client drops this position from DEBUG_BLOCKS before the parent handles the
            // break, so no entry remains for a removed block.
            if (world.m_5776_()) {
                TheatricalClient.DEBUG_BLOCKS.remove(pos);
            }
            super.m_6786_(world, pos, state);
        }
    }
