/*
 * Defines a light block, the mini bar, on top of the base light block and ties it to the
 * MiniBarBlockEntity type. Placement sets the HANGING flag, and that flag then decides which
 * support check keeps the block in place. Right-clicking first goes to the parent's handler; only
 * when that passes does this class either toggle the client debug set (when sneaking) or send the
 * pan/tilt screen to the player from the server. Destroying the block removes its position from
 * the same debug set so no stale entry remains.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MiniBarBlockEntity;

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

public class MiniBarBlock extends BaseLightBlock {

    public MiniBarBlock() {
        // The properties keep mobs from spawning on the block and make piston pushes destroy it
        // rather than move it.
        super(
                BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY)
        );
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placed bar gets its own MiniBarBlockEntity bound to this position and state.
        return new MiniBarBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No extra properties are added here, so HANGING comes from the parent's definition.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // The bar hangs if it was placed against the downward face or isHanging reports support at
        // the target position; otherwise it stands.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // Hanging and standing bars use different support checks, so a bar whose support is gone
        // fails only the check that matches its own flag.
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            // A standing bar depends on the state of the block directly below it.
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if(hangDirection == Direction.UP) {
            // Bars with an UP hang direction face the same way as the placing player.
            return placingPlayer.m_6350_();
        }
        // Standing bars are turned sideways relative to the player's facing
        Direction playerFacing = placingPlayer.m_6350_();
        // The standing mapping turns each facing sideways: WEST gives SOUTH, EAST gives NORTH,
        // SOUTH gives WEST and NORTH gives EAST.
        if(playerFacing.m_122434_() == Direction.Axis.X) {
            if(playerFacing == Direction.WEST) {
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        } else {
            if(playerFacing == Direction.SOUTH) {
                return Direction.WEST;
            }
            return Direction.EAST;
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // The shared light tick is returned only for the registered mini bar type; any other type
        // gets no ticker.
        return blockEntityType == BlockEntities.MINI_BAR.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No collision when the context has no entity
        if(context instanceof EntityCollisionContext entityCollisionContext) {
            if(entityCollisionContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        // Contexts that carry an entity, and contexts of other kinds, keep the parent's collision
        // shape.
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // If the parent's handler returns anything other than PASS, neither the debug toggle nor
        // the screen runs, but SUCCESS is still returned.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            // Sneaking toggles this position in the client's debug set and does not open the screen.
            if(player.m_6047_()) {
                if(level.f_46443_) {
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos))
                    {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    }
                    else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // SUCCESS is returned on both sides, so a sneak-click never goes on to open the
                // screen.
                return InteractionResult.SUCCESS;
            }
            // The screen is opened from the server side only.
            if(!level.f_46443_) {
                //Attempt to open screen
                new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((ServerPlayer)player);
            }
        }
        // Every path through this method returns SUCCESS.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // This removal mirrors the toggle in the interaction handler.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        // The parent's destroy logic runs after the debug entry is cleared.
        super.m_6786_(level, pos, state);
    }
}
