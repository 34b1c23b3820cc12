/*
 * Fixture block whose block entity is FanWaterJetBlockEntity. The block entity's jet height is
 * copied onto the item stack under the "JetHeight" key and restored from it on placement.
 * Placement chooses between a hanging and a standing fixture, and facing is remapped by axis. Its
 * interaction handler lets ExtraLightsLightBlock handle a configuration card first. When that
 * gives PASS, a sneaking player toggles pos in TheatricalClient.DEBUG_BLOCKS; otherwise the branch
 * where f_46443_ is false sends the WATER_MANUAL screen. No ticker is returned, so the block
 * entity gets no per-tick call through this block.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.FanWaterJetBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;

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

public class FanWaterJetBlock extends ExtraLightsLightBlock {

    public FanWaterJetBlock() {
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
        return new FanWaterJetBlockEntity(blockPos, blockState);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The parent's stack gets the block entity's jet height under "JetHeight"; m_6402_ reads
        // that same key back, so both must change together.
        ItemStack stack = super.m_7397_(level, pos, state);
        if(level.m_7702_(pos) instanceof FanWaterJetBlockEntity be){
            stack.m_41784_().m_128350_("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only a stack that has a tag and contains "JetHeight" sets the height; otherwise the new
        // block entity keeps the height it was built with.
        if(stack.m_41782_() && level.m_7702_(pos) instanceof FanWaterJetBlockEntity be){
            if (stack.m_41783_().m_128441_("JetHeight")) {
                be.setJetHeight(stack.m_41783_().m_128457_("JetHeight"));
            }
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds no state properties of its own; HANGING, used below, is inherited.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // HANGING is true when the context's m_43719_() is Direction.DOWN, or when isHanging holds
        // for the target level and position.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging fixture stays only while isHanging holds; a standing one needs the state at
        // pos.m_7495_() to return false from m_60795_().
        if (blockState.m_61143_(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // With hangDirection UP, the fixture faces the player's m_6350_() direction unchanged.
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        Direction playerFacing = placingPlayer.m_6350_();
        // Otherwise the direction is remapped: WEST gives SOUTH, EAST gives NORTH, SOUTH gives
        // WEST and NORTH gives EAST.
        if (playerFacing.m_122434_() == Direction.Axis.X)
            return playerFacing == Direction.WEST ? Direction.SOUTH : Direction.NORTH;
        return playerFacing == Direction.SOUTH ? Direction.WEST : Direction.EAST;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Null for every block entity type, so FanWaterJetBlockEntity is never ticked through this
        // block.
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An EntityCollisionContext whose m_193113_() is null gets Shapes.m_83040_(); every other
        // context gets the parent's shape.
        if(context instanceof EntityCollisionContext entityCollisionContext && entityCollisionContext.m_193113_() == null){
            return Shapes.m_83040_();
        } else {
            return super.m_5909_(state, level, pos, context);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a PASS from ExtraLightsLightBlock reaches this branch; every path of the method
        // returns SUCCESS.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            // Sneaking toggles pos in the client's DEBUG_BLOCKS. Without sneaking, the server sends
            // the water manual screen, with the player cast to ServerPlayer.
            if (player.m_6047_()) {
                if (level.f_46443_) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // A sneaking player gets SUCCESS on both sides here, so no screen packet is sent.
                return InteractionResult.SUCCESS;
            }
            if(!level.f_46443_) {
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_MANUAL).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // pos is dropped from DEBUG_BLOCKS when m_5776_() is true, before the parent's m_6786_
        // runs.
        if(level.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }

}
