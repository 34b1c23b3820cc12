/*
 * Defines a block backed by CakeWaterJetBlockEntity that carries a jet height between block and
 * item. m_7397_ copies the entity's getJetHeight() into the stack under "JetHeight", and m_6402_
 * reads that key back through setJetHeight after the parent's logic, so both must use the same
 * key. Placement and support follow the inherited HANGING property, and m_142354_ supplies no
 * ticker. After a PASS from the parent, a use toggles DEBUG_BLOCKS or sends an
 * OpenExtraLightsScreenPacket for WATER_MANUAL.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.CakeWaterJetBlockEntity;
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

public class CakeWaterJetBlock extends ExtraLightsLightBlock {
    public CakeWaterJetBlock() {
        // The spawn predicate hands its four arguments unchanged to Theatrical's
        // Blocks.neverAllowSpawn.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3F,3F).m_60955_()
                .m_60922_((blockState, blockGetter, blockPos, entityType)
                        -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, entityType))
                .m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each call yields a new CakeWaterJetBlockEntity; it holds the jet height that m_7397_ and
        // m_6402_ move to and from items.
        return new CakeWaterJetBlockEntity(blockPos, blockState);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Starts from the parent's stack. "JetHeight" is added only when the entity at pos is a
        // CakeWaterJetBlockEntity; with any other entity, or none, the stack comes back as the
        // parent built it.
        ItemStack stack = super.m_7397_(level, pos, state);
        if(level.m_7702_(pos) instanceof CakeWaterJetBlockEntity be){
            // The key must match the one m_6402_ checks, or the stored height is never read back.
            stack.m_41784_().m_128350_("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent runs first, and the height is applied afterwards to whatever entity is at pos
        // at that point.
        super.m_6402_(level, pos, state, placer, stack);
        // The && chain is ordered: m_41782_() is tested before m_41783_() is dereferenced, and the
        // key check comes last. A stack without the key leaves the entity's height untouched.
        // Example: a stack carrying JetHeight 4 sets the new entity's height to 4.
        if(stack.m_41782_() && level.m_7702_(pos) instanceof CakeWaterJetBlockEntity be && stack.m_41783_().m_128441_("JetHeight")){
            be.setJetHeight(stack.m_41783_().m_128457_("JetHeight"));
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> stateManager){
        // Pure delegation: HANGING and the other properties come from the parent chain.
        super.m_7926_(stateManager);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Only HANGING changes from the parent's state. It is true when m_43719_() is
        // Direction.DOWN, or else when isHanging says so; the DOWN case skips isHanging entirely.
        return super.m_5573_(blockPlaceContext).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN ||
                isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // A hanging block defers to isHanging again. A standing one needs the state at
        // blockPos.m_7495_() to have m_60795_() false.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }else{
            BlockPos blockPos2 = blockPos.m_7495_();
            BlockState blockState2 = levelReader.m_8055_(blockPos2);
            return !blockState2.m_60795_();
        }
    }

    /**
     * UP keeps the placer's m_6350_() direction. Other faces rotate it: WEST to SOUTH, EAST to
     * NORTH, SOUTH to WEST, NORTH to EAST. Any other direction off the X axis returns EAST.
     */
    public Direction getLightFacing(Direction clickedFace, Player placer) {
        if(clickedFace == Direction.UP){
            return placer.m_6350_();
        }else{
            Direction playerDir = placer.m_6350_();
            if(playerDir.m_122434_() == Direction.Axis.X){
                if(playerDir == Direction.WEST){
                    return Direction.SOUTH;
                } else{
                    return Direction.NORTH;
                }
            }else{
                if(playerDir == Direction.SOUTH){
                    return Direction.WEST;
                } else{
                    return Direction.EAST;
                }
            }
        }
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Returns null for every type, so this block supplies no ticker at all.
        return null;
    }

    @Override
    public VoxelShape m_5909_(BlockState blockState, BlockGetter blockGetter, BlockPos blockPos, CollisionContext context) {
        // Shapes.m_83040_() is returned only for an EntityCollisionContext whose m_193113_() is
        // null; everything else gets the parent's shape.
        if(context instanceof EntityCollisionContext ctx && ctx.m_193113_() == null){
            return Shapes.m_83040_();

        }
        return super.m_5909_(blockState, blockGetter, blockPos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos blockPos, Player player, InteractionHand interactionHand, BlockHitResult blockHitResult) {
        // Work runs only on a PASS from the parent, while SUCCESS is returned regardless.
        if(super.m_6227_(blockState, level, blockPos, player, interactionHand, blockHitResult) == InteractionResult.PASS){
            // Here m_6047_() is tested first. When it is true, the toggle runs only if
            // level.f_46443_ is true. When it is false, the packet is sent only if f_46443_ is
            // false. An m_6047_() use with f_46443_ false does nothing.
            if (player.m_6047_()) {
                if (level.f_46443_) {
                    // Flips membership: the first such use adds the position, and the next removes
                    // it.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
            } else if (!level.f_46443_) {
                // Casts the player to ServerPlayer and sends this position with the WATER_MANUAL
                // screen id.
                new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.WATER_MANUAL).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor levelAccessor, BlockPos blockPos, BlockState blockState) {
        // With m_5776_() true, the position is dropped from DEBUG_BLOCKS, and the parent runs in
        // all cases.
        if(levelAccessor.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.m_6786_(levelAccessor, blockPos, blockState);
    }
}
