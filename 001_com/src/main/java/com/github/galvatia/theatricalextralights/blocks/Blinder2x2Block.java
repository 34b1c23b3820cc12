/*
 * Defines a light block whose entity is a Blinder2x2BlockEntity, ticked by
 * BaseLightBlockEntity::tick. Placement records the inherited HANGING flag, and m_7898_ uses that
 * same flag to pick the support check, so placement and survival must agree on it. getLightFacing
 * maps the placing player's facing to the light's facing. A plain use, once ExtraLightsLightBlock
 * has passed on it, sends an OpenExtraLightsScreenPacket for
 * TheatricalExtraLightsScreens.CHANNEL_MENU, a sneaking use toggles the position in
 * TheatricalClient.DEBUG_BLOCKS, and m_6786_ removes the position from that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.Blinder2x2BlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;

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
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Blinder2x2Block extends ExtraLightsLightBlock {

    /**
     * Properties come from one builder chain; the spawn lambda hands every query to
     * Blocks.neverAllowSpawn, and PushReaction.DESTROY breaks the block when a piston pushes it.
     */
    public Blinder2x2Block(){
        super(BlockBehaviour.Properties.m_284310_()
                .m_60999_()
                .m_60913_(3f, 3f)
                .m_60955_()
                .m_60922_((state, getter, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, getter, pos, entityType))
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    /**
     * Each call yields a new Blinder2x2BlockEntity; no path returns null.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new Blinder2x2BlockEntity(blockPos, blockState);
    }

    /**
     * Pure delegation: HANGING, set in m_5573_ and read in m_7898_, is part of the parent's state
     * definition.
     */
    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    /**
     * HANGING = (clicked face m_43719_() is DOWN) OR isHanging(level, pos); e.g. a side click with
     * isHanging false gives a standing block.
     */
    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        return super.m_5573_(blockPlaceContext)
                .m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    /**
     * The stored HANGING value selects the test: isHanging for hanging blocks, and for standing
     * ones the state at m_7495_() must not report m_60795_().
     */
    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    /**
     * Non-UP hangs rotate the facing per axis: WEST to SOUTH and EAST to NORTH on the X axis,
     * SOUTH to WEST and every other facing to EAST otherwise.
     */
    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if(hangDirection == Direction.UP){
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        if(playerFacing.m_122434_() == Direction.Axis.X){
            if(playerFacing == Direction.WEST){
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        } else {
            if(playerFacing == Direction.SOUTH){
                return Direction.WEST;
            }
            return Direction.EAST;
        }
    }

    /**
     * Returns BaseLightBlockEntity::tick only for the BLINDER2X2 type, null for all others.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return blockEntityType == BlockEntities.BLINDER2X2.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * A null m_193113_() on an EntityCollisionContext selects Shapes.m_83040_(); every other
     * context keeps the parent's shape.
     */
    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (context instanceof EntityCollisionContext entityCollisionContext && entityCollisionContext.m_193113_() == null){
            return Shapes.m_83040_();
        }
        return super.m_5909_(state, level, pos, context);
    }

    /**
     * Extra handling runs only on the parent's PASS, yet SUCCESS is returned on every path.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            if(!level.f_46443_){
                // Repeated sneak-uses alternate between adding and removing the position,
                // returning SUCCESS before any packet is built.
                if(player.m_6047_()){
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
                // Unlike the panel blocks, this opens the mod's own CHANNEL_MENU screen; the
                // ServerPlayer cast depends on f_46443_ being false here.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.CHANNEL_MENU).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Clears the position only when m_5776_() is true, before the parent runs.
     */
    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
