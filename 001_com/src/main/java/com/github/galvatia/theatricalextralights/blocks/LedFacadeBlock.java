/*
 * Defines a theatrical light block that creates a LedFacadeBlockEntity and asks the server to open
 * the LED facade screen when a player uses it. m_5573_ records HANGING at placement, and m_7898_
 * reads that flag back to choose which support the block needs to survive. The ticker hands each
 * tick of a matching block entity to LedFacadeBlockEntity.tick.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class LedFacadeBlock extends ExtraLightsLightBlock {

    public LedFacadeBlock() {
        // The property chain matches the other light blocks in this package apart from the
        // MapColor constant. Spawn checks go to Theatrical's Blocks.neverAllowSpawn, and
        // PushReaction.DESTROY makes a pushed block break instead of moving.
        super(Properties.m_284310_()
                .m_60999_()
                .m_60913_(3.0F,3.0F)
                .m_60955_()
                .m_60922_((state, getter, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, getter, pos,entityType))
                .m_284180_(MapColor.f_283927_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }
    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new LedFacadeBlockEntity(blockPos, blockState);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING is set when the clicked face m_43719_ is Direction.DOWN or when isHanging
        // already holds at the target position. m_7898_ uses this flag to pick its survival rule,
        // so the two must stay consistent.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    /**
     * A hanging block survives only while isHanging still holds. A standing block needs the state
     * at blockPos.m_7495_() to not report m_60795_.
     */
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        if(blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // Only hangDirection UP keeps the player's m_6350_ direction as is; every other value,
        // including null, takes the m_122424_ branch.
        if(hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        return placingPlayer.m_6350_().m_122424_();
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Any other block entity type gets no ticker. This check is also what makes the cast in
        // the lambda below hold, because only LED_FACADE entities can reach it.
        if(blockEntityType != BlockEntities.LED_FACADE.get()) {
            return null;
        }

        return (lvl, blockPos, blockState, be) -> LedFacadeBlockEntity.tick(lvl, blockPos, blockState, (LedFacadeBlockEntity) be);
    }


    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // Only a PASS from the parent lets this block open its screen. SUCCESS is returned in
        // every case, so the click is always consumed.
        if (super.m_6227_(state, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS) {
            if(!level.f_46443_) {
                // The ServerPlayer cast depends on this branch running only when f_46443_ is
                // false, the side that sends packets to players.
                new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.LED_FACADE).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
