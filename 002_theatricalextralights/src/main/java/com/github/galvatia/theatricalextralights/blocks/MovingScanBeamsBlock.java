/*
 * Defines a light block, backed by MovingScanBeamsBlockEntity, that matches MovingMiniBarBlock in
 * construction, placement, support test, ticking, collision and cleanup. It differs in two places.
 * When not hanging from UP, getLightFacing returns m_122424_ of the player's m_6350_ direction.
 * Interaction opens the GENERIC_DMX screen through the OpenScreen packet from
 * dev.imabad.theatrical rather than this mod's own packet. The shared
 * TheatricalClient.DEBUG_BLOCKS collection is toggled on interaction and cleared in m_6786_.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingScanBeamsBlockEntity;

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

public class MovingScanBeamsBlock extends BaseLightBlock {

    /**
     * Uses the same property chain as MovingMiniBarBlock, so strength, sound, map colour, push
     * reaction and the spawn predicate all match.
     */
    public MovingScanBeamsBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F).m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placed block gets its own MovingScanBeamsBlockEntity for the given position and
        // state.
        return new MovingScanBeamsBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Only delegates, so the state carries the parent's properties, HANGING among them.
        super.m_7926_(pBuilder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING becomes true when m_43719_() is DOWN or isHanging holds at the target position,
        // and false otherwise.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block depends on isHanging; a standing one is valid only while the state at
        // blockPos.m_7495_() returns false from m_60795_.
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // For UP, the player's m_6350_ direction is kept as is; for any other hang direction it is
        // passed through m_122424_. For example, a player whose m_6350_ is NORTH gets NORTH when
        // hanging from UP and NORTH.m_122424_() otherwise.
        if(hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        return playerFacing.m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level p_153212_, BlockState p_153213_, BlockEntityType<T> p_153214_) {
        // BaseLightBlockEntity::tick is handed out only for the MOVING_SCAN_BEAMS type; any other
        // type gets null.
        return p_153214_ == BlockEntities.MOVING_SCAN_BEAMS.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState p_60540_, BlockGetter p_60541_, BlockPos p_60542_, CollisionContext p_60543_) {
        // Shapes.m_83040_() replaces the parent shape only for an EntityCollisionContext whose
        // m_193113_() is null.
        if(p_60543_ instanceof EntityCollisionContext) {
            EntityCollisionContext entityCollisionContext = (EntityCollisionContext)p_60543_;
            if(entityCollisionContext.m_193113_() == null)
                return Shapes.m_83040_();
        }
        return super.m_5909_(p_60540_, p_60541_, p_60542_, p_60543_);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Any result other than PASS from the parent skips every branch below and falls through to
        // SUCCESS.
        if(super.m_6227_(pState, pLevel, pPos, pPlayer, pHand, pHit) == InteractionResult.PASS) {
            // The debug toggle runs where f_46443_ is true, and the screen packet is sent where it
            // is false and the player is not sneaking. A non-sneaking click with f_46443_ true
            // does nothing beyond returning SUCCESS.
            if(pLevel.f_46443_) {
                if(pPlayer.m_6047_()) {
                    // Adds pPos on the first toggle and removes it on the next.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pPos))
                        TheatricalClient.DEBUG_BLOCKS.remove(pPos);
                    else TheatricalClient.DEBUG_BLOCKS.add(pPos);
                    return InteractionResult.SUCCESS;
                }
            } else if(!pPlayer.m_6047_())
                new OpenScreen(pPos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer)pPlayer);
        }
        // Reached on every path except the early return after the toggle, so the caller always
        // sees SUCCESS.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor pLevel, BlockPos pPos, BlockState pState) {
        // Where m_5776_() is true, the position is removed from DEBUG_BLOCKS before the parent's
        // m_6786_ runs.
        if(pLevel.m_5776_())
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        super.m_6786_(pLevel, pPos, pState);
    }
}
