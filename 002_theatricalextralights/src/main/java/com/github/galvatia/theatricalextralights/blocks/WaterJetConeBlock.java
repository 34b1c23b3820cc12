/*
 * Defines a water-jet cone light block built on BaseLightBlock, whose WaterJetConeBlockEntity
 * holds a jet height that survives being turned into an item and placed again. m_7397_ stores the
 * height in the stack tag under "JetHeight" and m_6402_ restores it from that key once the base
 * placement has run. HANGING is chosen at placement and decides which support check m_7898_
 * applies. Interaction either toggles the position in TheatricalClient.DEBUG_BLOCKS or has the
 * server send an OpenExtraLightsScreenPacket for the WATER_CONE screen, and m_6786_ removes the
 * position from the debug set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetConeBlockEntity;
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

public class WaterJetConeBlock extends BaseLightBlock {
    /**
     * Blocks::neverAllowSpawn is the spawn predicate, and PushReaction.DESTROY makes a push break
     * the block rather than move it.
     */
    public WaterJetConeBlock() {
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
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // The jet-height copies and the ticker check below depend on this exact entity type.
        return new WaterJetConeBlockEntity(blockPos, blockState);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        var stack = super.m_7397_(level, pos, state);
        // If the block entity is missing or of another type, the base stack comes back without a
        // "JetHeight" entry.
        if (level.m_7702_(pos) instanceof WaterJetConeBlockEntity be) {
            stack.m_41784_().m_128350_("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Both a tag and the "JetHeight" key must be present; otherwise the entity keeps whatever
        // height it already had.
        if (stack.m_41782_() && level.m_7702_(pos) instanceof WaterJetConeBlockEntity be) {
            if (stack.m_41783_().m_128441_("JetHeight")) {
                be.setJetHeight(stack.m_41783_().m_128457_("JetHeight"));
            }
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the inherited properties are registered; HANGING is one of them, as the placement
        // and support checks read it.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // A DOWN context direction forces HANGING true; for any other direction the flag equals
        // isHanging at the target position.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING,
            blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }


    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // With HANGING set, support depends only on isHanging; without it, the state at
        // blockPos.m_7495_() must not satisfy m_60795_.
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // UP returns the player's direction unchanged; otherwise WEST becomes SOUTH, EAST becomes
        // NORTH, SOUTH becomes WEST, and every other value, NORTH included, becomes EAST.
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        var facing = placingPlayer.m_6350_();
        if (facing.m_122434_() == Direction.Axis.X) {
            if (facing == Direction.WEST) {
                return Direction.SOUTH;
            }
            return Direction.NORTH;
        }
        if (facing == Direction.SOUTH) {
            return Direction.WEST;
        }
        return Direction.EAST;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Returns BaseLightBlockEntity::tick only for the registered WATER_JET_CONE type and null
        // for anything else.
        return blockEntityType == BlockEntities.WATER_JET_CONE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Contexts without an entity get an empty shape
        if (context instanceof EntityCollisionContext entityCollisionContext) {
            if (entityCollisionContext.m_193113_() == null) {
                return Shapes.m_83040_();
            }
        }
        // Reached by non-entity context types and by entity contexts whose entity is present.
        return super.m_5909_(state, level, pos, context);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Base handling must pass first. Client-side sneak-use toggles debug, and a plain use
        // opens the cone screen from the server.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            if(player.m_6047_()) {
                if(level.f_46443_) {
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // SUCCESS is returned on both sides when sneaking, so the screen packet is never
                // sent for a sneak-use.
                return InteractionResult.SUCCESS;
            }
            if(!level.f_46443_) {
                // The player is cast to ServerPlayer here, and the packet carries pos with the
                // WATER_CONE screen.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_CONE).sendTo((ServerPlayer) player);
            }
        }
        // Returned whatever the base handler produced, including non-PASS results.
        return InteractionResult.SUCCESS;
    }

    public void m_6786_(LevelAccessor level, BlockPos blockPos, BlockState blockState) {
        // The position leaves the debug set before the base removal runs, so a destroyed cone
        // leaves no stale debug entry.
        if(level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(level, blockPos, blockState);
    }

}
