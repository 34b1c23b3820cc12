/*
 * Defines a light block backed by BlinderBlockEntity, built on ExtraLightsLightBlock. Placement
 * sets the inherited HANGING property, and m_7898_ then checks support according to that value.
 * m_142354_ hands BaseLightBlockEntity::tick only to the BLINDER entity type. Interaction runs
 * only after the parent returns PASS. It either toggles the position in
 * TheatricalClient.DEBUG_BLOCKS or sends an OpenExtraLightsScreenPacket for CHANNEL_MENU, and
 * m_6786_ drops the position from that same set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlinderBlockEntity;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlinderBlock extends ExtraLightsLightBlock {
    /**
     * The spawn predicate passes all four arguments unchanged to Theatrical's
     * Blocks.neverAllowSpawn, so this block answers spawn checks exactly as that helper does.
     */
    public BlinderBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3F,3F).m_60955_()
                .m_60922_((blockState, blockGetter, blockPos, entityType)
                        -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, entityType))
                .m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each call builds a fresh BlinderBlockEntity for the given position and state, and
        // m_142354_ below decides whether it gets a ticker.
        return new BlinderBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> stateManager){
        // Adds no properties of its own, so the definition, including the HANGING property used
        // below, comes entirely from the parent chain.
        super.m_7926_(stateManager);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Keeps the parent's state and sets only HANGING. It is true when m_43719_() is
        // Direction.DOWN, and otherwise takes whatever isHanging reports for the placement level
        // and position. Because || short-circuits, a DOWN value sets HANGING without calling
        // isHanging.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN ||
                isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // Support follows the stored HANGING value. A hanging block asks isHanging again, so the
        // answer can change after placement. A standing one reads the state at blockPos.m_7495_()
        // and survives only while that state's m_60795_() is false.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }else{
            BlockPos blockPos2 = blockPos.m_7495_();
            BlockState blockState2 = levelReader.m_8055_(blockPos2);
            return !blockState2.m_60795_();
        }
    }

    /**
     * For clickedFace UP, the placer's m_6350_() direction is returned unchanged. Otherwise it is
     * turned: WEST gives SOUTH, EAST gives NORTH, SOUTH gives WEST and NORTH gives EAST. Any
     * direction off the X axis that is not SOUTH falls through to EAST.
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
        // Any requested type other than BLINDER gets null, so only that type is ticked through
        // BaseLightBlockEntity::tick.
        return blockEntityType == BlockEntities.BLINDER.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState blockState, BlockGetter blockGetter, BlockPos blockPos, CollisionContext context) {
        // Only an EntityCollisionContext whose m_193113_() is null gets Shapes.m_83040_(). Every
        // other context, including non-entity ones, uses the parent's shape.
        if(context instanceof EntityCollisionContext ctx && ctx.m_193113_() == null){
            return Shapes.m_83040_();

        }
        return super.m_5909_(blockState, blockGetter, blockPos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // Acts only on a PASS from the parent, yet every path returns SUCCESS, including when the
        // parent returned something else.
        if(super.m_6227_(blockState, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS){
            // All work happens when level.f_46443_ is false; when it is true, nothing is toggled
            // or sent.
            if (!level.f_46443_) {
                if (player.m_6047_()) {
                    // Toggles membership: a first m_6047_() use adds the position, and a second
                    // removes it.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                } else {
                    // The player is cast to ServerPlayer for sendTo, and the packet carries this
                    // position and the CHANNEL_MENU screen id.
                    new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.CHANNEL_MENU).sendTo((ServerPlayer) player);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor levelAccessor, BlockPos blockPos, BlockState blockState) {
        // When m_5776_() is true, the position leaves DEBUG_BLOCKS so no toggled entry stays
        // behind for it. The parent runs in every case.
        if(levelAccessor.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(levelAccessor, blockPos, blockState);
    }
}
