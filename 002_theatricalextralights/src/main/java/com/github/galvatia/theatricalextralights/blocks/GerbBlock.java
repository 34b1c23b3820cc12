/*
 * Builds a light block on BaseLightBlock whose block entity is a GerbBlockEntity, ticked by that
 * class's own tick method. Placement sets the inherited HANGING flag from the clicked face or from
 * isHanging, and m_7898_ reads that flag back to choose which support check applies. Once the
 * parent's use handling passes, the server opens the generic DMX screen for a non-sneaking player,
 * while on the client a sneaking player toggles the position in TheatricalClient.DEBUG_BLOCKS.
 * m_6786_ removes the position from that shared set when the block is destroyed.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.GerbBlockEntity;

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

public class GerbBlock extends BaseLightBlock {

    public GerbBlock() {
        // The strength values are 2.5f and 3f. Pistons destroy the block instead of pushing it,
        // and the spawn predicate refuses mob spawns on it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60999_()
                .m_60913_(2.5f, 3f)
                .m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new GerbBlockEntity(pPos, pState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.m_7926_(pBuilder);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // HANGING is true when the click hit the DOWN face of a block, meaning its underside. For
        // any other face, isHanging at the target position decides.
        return super.m_5573_(pContext).m_61124_(HANGING, pContext.m_43719_() == Direction.DOWN ||
                isHanging(pContext.m_43725_(), pContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A hanging block survives only while isHanging still holds. A standing block needs a
        // non-air block directly below it.
        if (state.m_61143_(HANGING)) {
            return isHanging(level, pos);
        }
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // Example: a player facing NORTH gives NORTH when hangDirection is UP, and SOUTH for any
        // other hang direction.
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        return placingPlayer.m_6350_().m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the GERB_GOLD type runs GerbBlockEntity::tick. Any other block-entity type gets
        // null and no ticker.
        return blockEntityType == BlockEntities.GERB_GOLD.get() ? GerbBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            // An entity context that carries no entity gets an empty collision shape. Every other
            // query uses the parent's shape.
            if (entityContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        if (super.m_6227_(state, world, pos, player, hand, result) == InteractionResult.PASS) {
            if (!world.f_46443_) {
                if (!player.m_6047_()) {
                    OpenScreen openScreen = new OpenScreen(pos, TheatricalScreen.GENERIC_DMX);
                    openScreen.sendTo((ServerPlayer) player);
                }
            } else {
                if (player.m_6047_()) {
                    // The set acts as a toggle, so a second sneaking use on the same position
                    // removes it again.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            }
        }
        // Every path ends in SUCCESS, including parent results other than PASS.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor world, BlockPos pos, BlockState state) {
        // On the client the position leaves DEBUG_BLOCKS before the parent handles the break, so a
        // removed block keeps no entry in that set.
        if (world.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(world, pos, state);
    }
}
