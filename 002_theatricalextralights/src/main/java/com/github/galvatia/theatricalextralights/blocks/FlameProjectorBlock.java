/*
 * Defines a light-style block backed by FlameProjectorBlockEntity, sharing placement, support,
 * facing, collision and interaction logic with FireworkLauncherBlock but holding no preset.
 * HANGING is chosen at placement and re-checked by the support test. Ticking goes to
 * FlameProjectorBlockEntity::tick only for the registered FLAME_PROJECTOR type. Removal clears
 * only the client debug set, with no compat call.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.FlameProjectorBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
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

public class FlameProjectorBlock extends BaseLightBlock {

    public FlameProjectorBlock() {
        // Uses the same properties as the firework launcher except for a first m_60913_ value of
        // 2.5f instead of 3f.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(2.5f, 3f).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A fresh FlameProjectorBlockEntity is made for every state; m_142354_ below decides
        // whether it is ticked.
        return new FlameProjectorBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Pure delegation, so the state definition is exactly the superclass's, HANGING included.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // A DOWN value from m_43719_ forces HANGING true; otherwise the flag is whatever isHanging
        // reports at m_8083_ in the m_43725_ level.
        return super.m_5573_(pContext).m_61124_(HANGING, pContext.m_43719_() == Direction.DOWN || isHanging(pContext.m_43725_(), pContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState pState, LevelReader pLevel, BlockPos pPos) {
        // Mirrors the placement rule: hanging states depend on isHanging, while standing ones
        // require the state below the position to fail m_60795_.
        if(pState.m_61143_(HANGING)){
            return isHanging(pLevel, pPos);
        }else{
            return !pLevel.m_8055_(pPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangedDirection, Player player) {
        // UP keeps the player's m_6350_ direction; DOWN or any horizontal value applies m_122424_
        // to it.
        return hangedDirection == Direction.UP ? player.m_6350_() : player.m_6350_().m_122424_();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The identity comparison against FLAME_PROJECTOR means any other block entity type
        // receives a null ticker.
        return pBlockEntityType == BlockEntities.FLAME_PROJECTOR.get() ? FlameProjectorBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Only an EntityCollisionContext with a null m_193113_ is given Shapes.m_83040_; all other
        // contexts use the inherited shape.
        if (pContext instanceof EntityCollisionContext entityCollisionContext && entityCollisionContext.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(pState, pLevel, pPos, pContext);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult blockHitResult) {
        // If the superclass returns anything other than PASS, nothing below runs and SUCCESS is
        // returned.
        if (super.m_6227_(state, level, blockPos, player, hand, blockHitResult) == InteractionResult.PASS) {
            // The client toggles the debug set on sneak and returns early; the server opens the
            // DMX screen for a click without sneaking.
            if (level.f_46443_) {
                if (player.m_6047_()) {
                    // Repeated sneak clicks on the same position alternate between adding it to
                    // DEBUG_BLOCKS and removing it.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if (!player.m_6047_()) {
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        // The non-sneak server path and the client non-sneak path both land here, so the result is
        // SUCCESS even when nothing was done.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor pLevel, BlockPos pPos, BlockState pState) {
        // The debug entry is dropped only when m_5776_ is true; super.m_6786_ then runs on both
        // sides.
        if(pLevel.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.m_6786_(pLevel, pPos, pState);
    }
}
