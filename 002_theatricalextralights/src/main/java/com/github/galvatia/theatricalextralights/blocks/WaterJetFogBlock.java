/*
 * Defines a theatrical light block that places a water jet fog block entity, ticks it through
 * BaseLightBlockEntity::tick, and carries its jet height between item and world. Placement sets
 * HANGING from the clicked face or isHanging, and m_7898_ keeps that choice by re-checking
 * support. Using the block on the server sends the water cone screen packet. A sneak-use on the
 * client toggles the position in TheatricalClient.DEBUG_BLOCKS, and m_6786_ removes the position
 * from that set when the block goes.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetFogBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

public class WaterJetFogBlock extends BaseLightBlock {
    public WaterJetFogBlock() {
        // Spawning on the block is refused through neverAllowSpawn, and PushReaction.DESTROY makes
        // a push break it rather than move it.
        super(Properties.m_284310_()
                .m_60999_()
                .m_60913_(3f, 3f)
                .m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new WaterJetFogBlockEntity(blockPos, blockState);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Saves the block entity's jet height as a float under JetHeight on the parent's stack, so
        // m_6402_ can restore it when that stack is placed again.
        ItemStack is = super.m_7397_(level, pos, state);
        if (level.m_7702_(pos) instanceof WaterJetFogBlockEntity be) {
            is.m_41784_().m_128350_("JetHeight", be.getJetHeight());
        }
        return is;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Only stacks that have a tag and a water jet fog block entity at the position are read,
        // and a missing JetHeight key leaves the entity's own default.
        if (stack.m_41782_() && level.m_7702_(pos) instanceof WaterJetFogBlockEntity be) {
            if (stack.m_41783_().m_128441_("JetHeight")) {
                be.setJetHeight(stack.m_41783_().m_128457_("JetHeight"));
            }
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds no properties of its own; the HANGING property used below comes from the parent's
        // definition.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING is true when the context reports Direction.DOWN or when isHanging holds at the
        // target position.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN ||
                isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block keeps needing isHanging, while a standing one needs the state directly
        // below to fail m_60795_.
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // Hanging from above keeps the player's facing; otherwise WEST gives SOUTH, EAST gives
        // NORTH, SOUTH gives WEST, and any other facing gives EAST.
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        if (playerFacing.m_122434_() == Direction.Axis.X) {
            if (playerFacing == Direction.WEST) {
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        }
        if (playerFacing == Direction.SOUTH) {
            return Direction.WEST;
        }
        return Direction.EAST;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Any other block entity type gets a null ticker, so only water jet fog entities are
        // ticked.
        return blockEntityType == BlockEntities.WATER_JET_FOG.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Contexts without an entity get no collision
        if (context instanceof EntityCollisionContext ctx) {
            if (ctx.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        // Contexts with an entity, and non-entity contexts, fall back to the parent's collision
        // shape.
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        final var result = super.m_6227_(state, level, pos, player, hand, hit);
        // Custom handling runs only when the base interaction passed.
        if (result == InteractionResult.PASS) {
            // Whatever the parent returned, the caller receives SUCCESS on every path.
            if (player.m_6047_()) {
                // Sneaking toggles this position in the client's DEBUG_BLOCKS: a second sneak-use
                // removes what the first added.
                if (level.f_46443_) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                return InteractionResult.SUCCESS;
            } else if (!level.f_46443_) {
                // The cast to ServerPlayer is reached only on the server side, where the player is
                // sent the packet that opens the WATER_CONE screen for this position.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_CONE).sendTo((ServerPlayer) player);
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Clearing the position on the client stops a removed block from staying in DEBUG_BLOCKS
        // after a sneak-use added it.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
