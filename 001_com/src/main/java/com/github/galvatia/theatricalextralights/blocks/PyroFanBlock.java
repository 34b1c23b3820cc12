/*
 * Defines the pyro fan light block, which creates a PyroFanBlockEntity for each placed block and
 * ticks it through BaseLightBlockEntity.tick when the entity type is PYRO_FAN. Placement sets the
 * inherited HANGING flag, and that flag then decides which survival check applies. Using the block
 * first defers to the parent handler. When the parent passes, a sneak-click on the client toggles
 * the position in TheatricalClient.DEBUG_BLOCKS, and a plain click on the server sends the channel
 * menu packet. Destroying the block clears the client's debug entry before the parent's own
 * handling runs.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.PyroFanBlockEntity;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PyroFanBlock extends ExtraLightsLightBlock {
    /**
     * The spawn predicate is neverAllowSpawn, so no mob spawns on the block. PushReaction.DESTROY
     * makes a piston push break the block rather than move it.
     */
    public PyroFanBlock() {
        super(Properties.m_284310_().m_60999_()
                .m_60913_(3.0F, 3.0F).m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // A new entity is made for each position; the ticker below attaches only to entities whose
        // type is PYRO_FAN.
        return new PyroFanBlockEntity(blockPos, blockState);
    }

    @Override
    public RenderShape m_7514_(BlockState blockState) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // HANGING is true when the player clicked the underside of a block (clicked face DOWN).
        // Otherwise it falls back to the parent's isHanging check at the placement position. For
        // example, clicking the top of a floor block gives face UP, so HANGING then depends only
        // on isHanging.
        return super.m_5573_(ctx).m_61124_(HANGING, ctx.m_43719_() == Direction.DOWN || isHanging(ctx.m_43725_(), ctx.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // The survival rule follows the HANGING flag stored at placement. A hanging fan defers to
        // isHanging, while a standing one needs a non-air block directly below it, so a standing
        // fan over air returns false.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player player) {
        // When the hang direction is UP, the light takes the player's horizontal facing; any other
        // value gives the opposite facing. For example, a player looking north yields SOUTH.
        return hangDirection == Direction.UP ? player.m_6350_() : player.m_6350_().m_122424_();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // Any other block entity type gets null, so it is not ticked through this block.
        return blockEntityType == BlockEntities.PYRO_FAN.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * Only an EntityCollisionContext whose entity is null gets the empty shape. Contexts of other
     * kinds, and ones that carry an entity, use the parent's collision shape.
     */
    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Contexts without an entity get no collision
        if(context instanceof EntityCollisionContext ctx && ctx.m_193113_() == null){
            return Shapes.m_83040_();
        }
        else return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level world, BlockPos blockPos, Player playerEntity, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // The parent's handler runs first, and only a PASS from it leads into the branches below.
        // Whatever the parent returns, this method reports SUCCESS on every path.
        if(super.m_6227_(blockState, world, blockPos, playerEntity, interactionHand, blockHitResult) == InteractionResult.PASS){
            // On the client, a sneak-click flips this position in or out of the debug set: a
            // present entry is removed and an absent one is added. A plain click on the client
            // does nothing further.
            if(world.f_46443_){
                if(playerEntity.m_6047_()){
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if(!playerEntity.m_6047_()){
                // This branch covers only a non-sneaking click on the server, which is what makes
                // the ServerPlayer cast hold. The packet carries this position and CHANNEL_MENU to
                // that player. A sneak-click on the server does nothing here.
                new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.CHANNEL_MENU).sendTo((ServerPlayer) playerEntity);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) {
            // The debug set is only toggled on the client, so only the client removes the entry.
            // Removing a position that was never added leaves the set unchanged.
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
