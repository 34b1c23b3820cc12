/*
 * Builds the robitspot light block, which creates a RobitspotBlockEntity per position and ticks it
 * through BaseLightBlockEntity.tick when the type is ROBITSPOT. Placement stores the inherited
 * HANGING flag, which later picks the survival check. Use handling has no debug toggle. After the
 * parent passes, a sneak-click does nothing on either side, and a plain server-side click sends
 * the channel menu packet. Destroying the block still removes its position from the client's debug
 * set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.RobitspotBlockEntity;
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

public class RobitspotBlock extends ExtraLightsLightBlock {
    public RobitspotBlock(){
        // The neverAllowSpawn predicate stops mob spawns on the block, and PushReaction.DESTROY
        // breaks it under a piston push.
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
        // One entity per position; only the ROBITSPOT type gets a ticker below.
        return new RobitspotBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Contributes no properties, so the HANGING value set at placement must exist in the
        // parent's definition.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // A click on the underside of a block (face DOWN) marks the robitspot as hanging.
        // Otherwise the parent's isHanging check at the placement position decides.
        return super.m_5573_(ctx).m_61124_(HANGING, ctx.m_43719_() == Direction.DOWN || isHanging(ctx.m_43725_(), ctx.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // When hanging, the block survives only if isHanging holds. When standing, it needs a
        // non-air block directly below.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player player) {
        // With hang direction UP the light matches the player's facing; otherwise it points back
        // at the player. For example, a player facing west gives EAST.
        if (hangDirection == Direction.UP) {
            return player.m_6350_();
        } else {
            Direction playerFacing = player.m_6350_();
            return playerFacing.m_122424_();
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // Other entity types get null and are not ticked.
        return blockEntityType == BlockEntities.ROBITSPOT.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * Only a null-entity EntityCollisionContext gets the empty shape. Contexts carrying an entity,
     * and other context kinds, get the parent's shape.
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
        // The branches below run only after a PASS from the parent's handler. Every path returns
        // SUCCESS.
        if(super.m_6227_(blockState, world, blockPos, playerEntity, interactionHand, blockHitResult) == InteractionResult.PASS){
            // Sneaking is checked before the side, so neither client nor server acts on a
            // sneak-click; it still reports SUCCESS.
            if(playerEntity.m_6047_())  return InteractionResult.SUCCESS;

            if(!world.f_46443_) {
                // Only the server sends the packet, which keeps the ServerPlayer cast valid. The
                // packet names this position and CHANNEL_MENU.
                new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.CHANNEL_MENU).sendTo((ServerPlayer) playerEntity);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // The debug set is cleared only on the client. Removing a position that is absent leaves
        // the set unchanged, and the parent's destroy handling follows.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
