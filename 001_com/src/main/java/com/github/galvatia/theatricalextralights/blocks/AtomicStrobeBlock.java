/*
 * Defines a light block that creates an AtomicStrobeBlockEntity, ticks it through
 * BaseLightBlockEntity::tick, and records whether it hangs in the inherited HANGING property. The
 * placement method chooses HANGING, m_7898_ then checks that the chosen mode still fits the
 * neighbouring blocks, and getLightFacing turns the placing player's direction into the light's
 * facing. Using the block sends an OpenExtraLightsScreenPacket for CHANNEL_PANTILT, and m_6786_
 * keeps this position out of TheatricalClient.DEBUG_BLOCKS.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.AtomicStrobeBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.Blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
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

public class AtomicStrobeBlock extends ExtraLightsLightBlock {

    /**
     * The m_60922_ predicate passes every query to Blocks.neverAllowSpawn, with the entity type
     * cast unchecked to EntityType<Mob>.
     */
    public AtomicStrobeBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60999_()
                .m_60913_(3f, 3.0f)
                .m_60955_()
                .m_60922_((state, level, pos, entityType) -> Blocks.neverAllowSpawn(state, level, pos, (EntityType<Mob>) entityType))
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    /**
     * Each call returns a new AtomicStrobeBlockEntity bound to this position and state, so this
     * body never returns null.
     */
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new AtomicStrobeBlockEntity(blockPos, blockState);
    }



    /**
     * Adds no properties beyond those the parent registers.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    /**
     * Starts from the parent's state and sets HANGING true when the context's m_43719_ direction
     * is DOWN, or when isHanging accepts the context's level and position; otherwise it sets it
     * false.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        return super.m_5573_(blockPlaceContext)
                .m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN ||
                        isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    /**
     * A hanging state stays valid only while isHanging holds here, and a standing one needs the
     * state at blockPos.m_7495_() to return false from m_60795_.
     */
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    /**
     * UP keeps the player's m_6350_ direction. Otherwise X-axis directions map WEST to SOUTH and
     * any other to NORTH, and every other axis maps SOUTH to WEST and anything else to EAST. For
     * example, hangDirection NORTH with a player facing WEST returns SOUTH.
     */
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if(hangDirection == Direction.UP)
            return placingPlayer.m_6350_();
        else {
            Direction playerFacingDir = placingPlayer.m_6350_();
            if(playerFacingDir.m_122434_() == Direction.Axis.X){
                if(playerFacingDir == Direction.WEST)
                    return Direction.SOUTH;
                else return Direction.NORTH;
            } else {
                if(playerFacingDir == Direction.SOUTH)
                    return Direction.WEST;
                else return Direction.EAST;
            }
        }
    }



    /**
     * Only the registered ATOMIC_STROBE type gets BaseLightBlockEntity::tick; any other type gets
     * null, so no ticker runs for it.
     */
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        return blockEntityType == BlockEntities.ATOMIC_STROBE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        
        // Contexts without an entity get a full block shape
        if (context instanceof EntityCollisionContext entityCollisionContext) {
            if (entityCollisionContext.m_193113_() == null)
                return Shapes.m_83040_();
        }
        
        // Contexts that are not EntityCollisionContext, and those whose m_193113_ is not null, use
        // the parent's shape.
        return super.m_5909_(state, level, pos, context);
    }

    /**
     * The parent's result only decides whether to act, because every path returns SUCCESS. After a
     * PASS, an m_6047_ player gets SUCCESS and no packet is sent.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            if(player.m_6047_()){
                return InteractionResult.SUCCESS;
            }
            // The packet goes out only when f_46443_ is false, and the cast needs the player on
            // that path to be a ServerPlayer.
            if(!level.f_46443_){
                final var packet = new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.CHANNEL_PANTILT);
                packet.sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Removes this position from DEBUG_BLOCKS when m_5776_ is true, so the set keeps no entry for
     * it, before handing off to the parent.
     */
    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
