/*
 * Builds the RGB firework launcher block, which creates one RgbFireworkLauncherBlockEntity per
 * position and ticks it through FireworkLauncherBlockEntity.tick when the type is
 * RGB_FIREWORK_LAUNCHER. Placement sets the inherited HANGING flag, which then selects the
 * survival check. Once the parent's use handler passes, a client sneak-click toggles the position
 * in TheatricalClient.DEBUG_BLOCKS, and a plain server-side click opens Theatrical's generic DMX
 * screen. Destroying the block clears the client debug entry and calls
 * FireworkLightCompat.removeAt for the position on whichever side the call runs.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.FireworkLauncherBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.RgbFireworkLauncherBlockEntity;
import com.github.galvatia.theatricalextralights.compat.FireworkLightCompat;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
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
import net.minecraft.world.level.block.RenderShape;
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

public class RgbFireworkLauncherBlock extends ExtraLightsLightBlock {
    public RgbFireworkLauncherBlock() {
        // The neverAllowSpawn predicate keeps mobs from spawning on the block, and
        // PushReaction.DESTROY breaks it when a piston pushes it.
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
        // This is the RGB variant's entity; the ticker below matches it by the
        // RGB_FIREWORK_LAUNCHER type.
        return new RgbFireworkLauncherBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds no state properties beyond the parent's, so HANGING comes from the parent
        // definition.
        super.m_7926_(builder);
    }

    @Override
    public RenderShape m_7514_(BlockState blockState) {
        // The block draws its baked model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // HANGING is true for a click on the underside of a block (face DOWN). Otherwise it falls
        // back to the parent's isHanging check at the clicked position.
        return super.m_5573_(ctx).m_61124_(HANGING, ctx.m_43719_() == Direction.DOWN || isHanging(ctx.m_43725_(), ctx.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging launcher defers to isHanging. A standing one survives only while the block
        // below it is not air.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player player) {
        // A hang direction of UP keeps the player's facing; anything else reverses it. For
        // example, a player facing east gives WEST.
        return hangDirection == Direction.UP ? player.m_6350_() : player.m_6350_().m_122424_();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // The launcher's own tick, FireworkLauncherBlockEntity.tick, is used here instead of the
        // base light tick. Other entity types get null and are not ticked.
        return blockEntityType == BlockEntities.RGB_FIREWORK_LAUNCHER.get() ? FireworkLauncherBlockEntity::tick : null;
    }

    /**
     * An EntityCollisionContext with no entity gets the empty shape. Every other context falls
     * through to the parent's collision shape.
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
    public InteractionResult m_6227_(BlockState state, Level world, BlockPos pos, Player playerEntity, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // Only a PASS from the parent reaches the branches below, and the method returns SUCCESS
        // regardless.
        if(super.m_6227_(state, world, pos, playerEntity, interactionHand, blockHitResult) == InteractionResult.PASS){
            // On the client, a sneak-click toggles the debug entry: it is removed if present and
            // added if absent. Plain client clicks do nothing more.
            if(world.f_46443_){
                if(playerEntity.m_6047_()){
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if(!playerEntity.m_6047_()) {
                // This line is reached only on the server for a non-sneaking player, which keeps
                // the ServerPlayer cast valid. A server-side sneak-click sends nothing.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) playerEntity);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        // This call sits outside the client-only check, so FireworkLightCompat is told about the
        // removal on both sides, and before the parent's destroy handling.
        FireworkLightCompat.removeAt(pos);
        super.m_6786_(level, pos, state);
    }
}
