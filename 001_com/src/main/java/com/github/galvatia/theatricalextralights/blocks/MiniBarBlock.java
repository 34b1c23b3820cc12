/*
 * Defines a bar-shaped theatrical light block backed by MiniBarBlockEntity and ticked through
 * BaseLightBlockEntity.tick. Placement sets HANGING, survival reads it back, and getLightFacing
 * maps the placing player's direction onto the light's facing. A standing bar takes the result of
 * a four-way table rather than a flip. A use that the parent passes on either opens the generic
 * pan-tilt screen from the server, or, when m_6047_() holds, toggles the position in
 * TheatricalClient.DEBUG_BLOCKS on the client. Destroying the block clears that entry again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MiniBarBlockEntity;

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

public class MiniBarBlock extends ExtraLightsLightBlock {

    public MiniBarBlock() {
        // The property chain uses the same MapColor constant as the MAC VIP and scan blocks.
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
        return new MiniBarBlockEntity(blockPos, blockState);
    }
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers nothing beyond what the parent's builder adds.
        super.m_7926_(builder);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING is true for a click on a DOWN face, or when isHanging holds at the clicked
        // position.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // The survival rule follows the flag chosen at placement. Standing bars need the state at
        // blockPos.m_7495_() to not report m_60795_.
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if(hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        // Standing bars face sideways relative to the placing player
        Direction playerFacing = placingPlayer.m_6350_();
        // Each horizontal input maps to its own output. WEST gives SOUTH and EAST gives NORTH. On
        // the Z axis, SOUTH gives WEST and NORTH falls through to EAST; any non-X value other than
        // SOUTH also ends at EAST.
        if(playerFacing.m_122434_() == Direction.Axis.X) {
            if(playerFacing == Direction.WEST) {
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        }
        if(playerFacing == Direction.SOUTH) {
            return Direction.WEST;
        }
        return Direction.EAST;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Other block entity types get null and are never ticked by this block.
        return blockEntityType == BlockEntities.MINI_BAR.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A collision context without an entity, where m_193113_() is null, gets the m_83040_
        // shape. Every other context uses the parent's shape.
        if(context instanceof EntityCollisionContext ecc) {
            if(ecc.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        if (super.m_6227_(state, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS) {
            // The debug toggle edits the client-named set on the client side only. The screen
            // packet is sent from the server only when the player is not sneaking.
            if(!level.f_46443_) {
                // On the server a sneaking player gets SUCCESS and no screen packet, which leaves
                // the client branch below to handle that use.
                if(player.m_6047_()) {
                    return InteractionResult.SUCCESS;
                }
                // The screen is Theatrical's GENERIC_PAN_TILT sent through OpenScreen, unlike the
                // MAC VIP block, which sends its own OpenExtraLightsScreenPacket.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((ServerPlayer) player);
            } else if(player.m_6047_()) {
                // The toggle alternates membership. A first sneaking use adds blockPos, and a
                // second removes it, returning DEBUG_BLOCKS to its earlier contents.
                if(TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                    TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                } else {
                    TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                }
            }
        }
        // Every path that reaches this line returns SUCCESS, including a non-PASS parent result
        // and a client use without sneaking.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos blockPos, BlockState blockState) {
        // The removal on the m_5776_() side pairs with the client-side toggle above, so a
        // destroyed bar leaves no entry in DEBUG_BLOCKS.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(level, blockPos, blockState);
    }
}
