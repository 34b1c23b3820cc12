/*
 * Builds the RGB bar light block, which creates an RGBBarBlockEntity for each position and ticks
 * it through BaseLightBlockEntity.tick when the type is RGB_BAR. Placement stores the inherited
 * HANGING flag. Survival then branches on that flag, light facing branches on the hang direction,
 * and use handling branches on side and sneaking. A hung bar gets its light turned onto the
 * perpendicular horizontal axis. The server answers a plain click with Theatrical's pan/tilt
 * screen. Destroying the block removes its position from the client's debug set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.RGBBarBlockEntity;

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

/**
 * Light block for the RGB bar; a sneak-click toggles debug on the client side
 * and right-click opens the generic pan/tilt screen.
 */
public class RGBbarBlock extends ExtraLightsLightBlock {
    public RGBbarBlock(){
        // Uses the same property chain as the other light blocks: the neverAllowSpawn predicate
        // blocks mob spawning on it, and PushReaction.DESTROY makes pistons break it.
        super(Properties.m_284310_().m_60999_()
                .m_60913_(3.0F,3.0F).m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each position gets its own entity; ticking is wired up only for entities of type
        // RGB_BAR.
        return new RGBBarBlockEntity(blockPos, blockState);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds no properties of its own. The HANGING value set at placement therefore has to come
        // from the parent's state definition.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // HANGING is set when the clicked face is DOWN, meaning the player clicked the underside
        // of a block. Otherwise it takes the parent's isHanging result for the placement position.
        return super.m_5573_(ctx).m_61124_(HANGING, ctx.m_43719_() == Direction.DOWN || isHanging(ctx.m_43725_(), ctx.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging bar defers to isHanging, and a standing bar needs a non-air block directly
        // beneath it. For example, a standing bar whose supporting block is mined reports false.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player player) {
        // When hung by UP, the light takes the player's facing. Otherwise an X-axis facing maps
        // onto the Z axis and a Z-axis facing onto the X axis: WEST gives SOUTH, EAST gives NORTH,
        // SOUTH gives WEST and NORTH gives EAST. The result therefore lies across the player's
        // line of sight rather than facing back at them.
        if (hangDirection == Direction.UP) return player.m_6350_();
        else {
            Direction playerFacing = player.m_6350_();
            if(playerFacing.m_122434_() == Direction.Axis.X){
                if(playerFacing == Direction.WEST) return Direction.SOUTH;
                else return Direction.NORTH;
            }
            else {
                if(playerFacing == Direction.SOUTH) return Direction.WEST;
                else return Direction.EAST;
            }
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        // Other entity types get null and are not ticked by this block.
        return blockEntityType == BlockEntities.RGB_BAR.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * A null-entity EntityCollisionContext gets the empty shape. Any other context, including one
     * that carries an entity, keeps the parent's shape.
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
        // Only a PASS from the parent's handler reaches the branches below. Every path, including
        // a non-PASS result, returns SUCCESS.
        if(super.m_6227_(blockState, world, blockPos, playerEntity, interactionHand, blockHitResult) == InteractionResult.PASS){
            // The screen is opened from the server; the debug toggle runs client-side, as in
            // the other light blocks.
            if(!world.f_46443_){
                // On the server, a sneak-click stops here, so the screen opens only for a plain
                // click. The ServerPlayer cast below relies on this branch being server-only.
                if(playerEntity.m_6047_()){
                    return InteractionResult.SUCCESS;
                }
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((ServerPlayer) playerEntity);
            } else if(playerEntity.m_6047_()){
                // On the client, a present entry is removed and an absent one is added, so two
                // sneak-clicks restore the original state. A plain client click changes nothing.
                if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                    TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                } else {
                    TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) {
            // Only the client toggles this set, so only the client clears the entry before the
            // parent's destroy handling runs.
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
