/*
 * Provides a light block that creates and ticks a SpotXtremeGoboBlockEntity and chooses an
 * inherited HANGING flag at placement, which later decides its support rule. Facing comes from the
 * placing player, taken as is when hanging from UP and through m_122424_ otherwise. Clicks go to
 * the parent first, and only a PASS reaches the handling here. When f_46443_ is true, a click with
 * m_6047_ toggles the position in TheatricalClient.DEBUG_BLOCKS. When f_46443_ is false, a click
 * without m_6047_ sends an OpenScreen packet for GENERIC_DMX.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.SpotXtremeGoboBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.Blocks;
import dev.imabad.theatrical.net.OpenScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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

public class SpotXtremeGoboBlock extends ExtraLightsLightBlock {

    public SpotXtremeGoboBlock() {
        // The lambda's cast to EntityType<?> only adapts the arguments for Blocks.neverAllowSpawn.
        // PushReaction.DESTROY breaks the block when pushed.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3f, 3f).m_60955_().m_60922_((blockState, blockGetter, blockPos, entityType) -> Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, (EntityType<?>) entityType)).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // m_142354_ attaches a ticker only for the SPOT_XTREME_GOBO type, so this entity must be
        // of that type to tick.
        return new SpotXtremeGoboBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers nothing new, so HANGING, set in m_5573_ and read in m_7898_, must come from
        // the parent's builder.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // A click on a face equal to Direction.DOWN always yields HANGING true. Otherwise
        // isHanging at the placement position decides.
        return (super.m_5573_(blockPlaceContext)).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block survives only while isHanging holds. A non-hanging one needs the state
        // at blockPos.m_7495_() to fail m_60795_.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // Unlike the axis table in other lights here, any hangDirection but UP simply uses
        // m_122424_ of the player's facing.
        if(hangDirection == Direction.UP){
            return placingPlayer.m_6350_();
        } else {
            Direction playerFacing = placingPlayer.m_6350_();
            return playerFacing.m_122424_();
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Other block entity types get null, so they are never ticked through this block.
        return blockEntityType == BlockEntities.SPOT_XTREME_GOBO.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only an entity context whose m_193113_ is null gets Shapes.m_83040_. All other contexts,
        // including ones with an entity, use the parent's shape.
        if (context instanceof EntityCollisionContext){
            EntityCollisionContext entityCollisionContext = (EntityCollisionContext) context;
            Entity entity = entityCollisionContext.m_193113_();
            if(entity == null){
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The toggle is its own inverse. A first m_6047_ click adds pos, and a second click
        // removes it again.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            if(level.f_46443_){
                if(player.m_6047_()){
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    // A client click without m_6047_ does nothing here and falls through to the
                    // final SUCCESS.
                    return InteractionResult.SUCCESS;
                }
            } else if(!player.m_6047_()) {
                // The server opens the screen for every non-sneaking PASS click, and the
                // player is cast to ServerPlayer only on this side.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        // SUCCESS replaces whatever the parent returned, including results other than PASS.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Clearing pos when m_5776_ holds keeps a toggled debug entry from outliving the block.
        if(level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
