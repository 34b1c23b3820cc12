/*
 * Defines a theatrical light block that either hangs or stands, carrying a
 * MovingVL2CBeamsBlockEntity that is ticked through BaseLightBlockEntity::tick. At placement the
 * inherited HANGING flag is set, and that flag later chooses which support check keeps the block
 * in place. On use, the f_46443_ branch toggles the position in TheatricalClient.DEBUG_BLOCKS. The
 * other branch sends an OpenScreen for the generic DMX screen. Removal through m_6786_ clears the
 * position from that debug set under the m_5776_ check.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingVL2CBeamsBlockEntity;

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

public class MovingVL2CBeamsBlock extends BaseLightBlock {
    public MovingVL2CBeamsBlock() {
        // The neverAllowSpawn predicate keeps mobs from spawning on the block, and
        // PushReaction.DESTROY makes pistons break it instead of moving it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60999_()
                .m_60913_(3.0F, 3.0F)
                .m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placed block gets its own block entity, which m_142354_ then pairs with a ticker.
        return new MovingVL2CBeamsBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No properties are added here, so the state keeps only what the superclass builder
        // registers, including HANGING.
        super.m_7926_(builder);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Clicking the face reported as Direction.DOWN sets HANGING to true even when isHanging is
        // false. Any other face defers to isHanging at the target position.
        return super.m_5573_(blockPlaceContext)
                .m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN
                        || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block stays only while isHanging still holds. A standing one needs the state
        // at blockPos.m_7495_() to fail the m_60795_ check.
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // For an UP hang direction the light keeps the player's m_6350_ facing. Otherwise it takes
        // m_122424_ of that facing, so a player facing NORTH gets m_122424_(NORTH).
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        return playerFacing.m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Any block entity type other than MOVING_VL2C_BEAMS gets no ticker, so only this block's
        // own entity ticks.
        return blockEntityType == BlockEntities.MOVING_VL2C_BEAMS.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An entity collision context with no entity from m_193113_ gets an empty shape. Every
        // other context uses the superclass shape.
        if (context instanceof EntityCollisionContext entityCollisionContext) {
            if (entityCollisionContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The branches below run only when the superclass handling returns PASS. Whatever path is
        // taken, the method ends by returning SUCCESS.
        if (super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            if (level.f_46443_) {
                // Sneak-use toggles this position in the debug set, so a second sneak-use removes
                // what the first added.
                if (player.m_6047_()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if (!player.m_6047_()) {
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Clearing the position here stops the debug set from keeping a removed block. The super
        // call still runs on both sides.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
