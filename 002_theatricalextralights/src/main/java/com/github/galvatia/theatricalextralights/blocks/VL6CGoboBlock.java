/*
 * Defines a theatrical light block backed by VL6CGoboBlockEntity, ticked through
 * BaseLightBlockEntity::tick only when the requested type is VL6C_GOBO. Placement sets the
 * inherited HANGING property, and m_7898_ reads it back to pick one of two survival checks.
 * m_6227_ either toggles the position in TheatricalClient.DEBUG_BLOCKS or sends a GENERIC_DMX
 * OpenScreen packet, depending on f_46443_ and m_6047_. m_6786_ removes the position from that
 * shared set again before handing off to the superclass.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.VL6CGoboBlockEntity;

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

public class VL6CGoboBlock extends BaseLightBlock {

    public VL6CGoboBlock() {
        // Every instance gets this same fixed property chain, including the neverAllowSpawn method
        // reference from the Theatrical Blocks class passed to m_60922_.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60955_().m_60913_(3.0f,3.0f).m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each call builds a fresh entity tied to the given position and state.
        return new VL6CGoboBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No properties are added here, so HANGING, used below, comes from BaseLightBlock's
        // definition.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING is true if the m_43719_ direction is DOWN or isHanging holds at the target
        // position; for example, with DOWN the isHanging result no longer matters.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // The stored HANGING value chooses the check, so a state placed as hanging keeps depending
        // on isHanging afterwards.
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }else{
            // A block that is not hanging needs the block state at m_7495_ to fail m_60795_.
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // With UP the player's m_6350_ direction is returned as-is; any other hang direction
        // returns m_122424_ of it instead.
        if(hangDirection == Direction.UP){
            return placingPlayer.m_6350_();
        }else{
            Direction playerFacing = placingPlayer.m_6350_();
            return playerFacing.m_122424_();
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Null for any other type means no ticker is attached.
        return blockEntityType == BlockEntities.VL6C_GOBO.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No visual shape for entity contexts without an entity
        if (context instanceof EntityCollisionContext entityCollisionContext && entityCollisionContext.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(state, level, pos, context);
    }


    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The handling below runs only when the superclass passes; any other result from it is
        // replaced by SUCCESS at the end.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            if(level.f_46443_) {
                if(player.m_6047_()){
                    // Membership flips on each such use: a present position is removed, an absent
                    // one added.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    }else{
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if(!player.m_6047_()) {
                // When f_46443_ is false and m_6047_ does not hold, the GENERIC_DMX screen packet
                // goes out. The player must be a ServerPlayer for the cast to succeed.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        // SUCCESS is returned on every path, including when f_46443_ holds without m_6047_, or
        // m_6047_ holds without f_46443_, where nothing else happens.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Only under m_5776_ is the shared set touched, clearing any entry m_6227_ added for this
        // position.
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }


        super.m_6786_(level, pos, state);
    }
}
