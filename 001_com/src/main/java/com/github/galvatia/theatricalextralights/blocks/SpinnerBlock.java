/*
 * Provides a light block that creates and ticks a SpinnerBlockEntity and stores an inherited
 * HANGING flag chosen at placement. The placement check and the support check both use isHanging,
 * and the support check reads HANGING back to decide which rule applies. JetHeight is copied from
 * the block entity into the stack built in m_7397_ and restored into the new block entity in
 * m_6402_, so a picked copy keeps its setting. Clicks go to the parent first. Only when the parent
 * passes does this class send an OpenExtraLightsScreenPacket for the WATER_GENERIC screen, and
 * only when f_46443_ is false.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.SpinnerBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.Blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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

/**
 * HANGING, isHanging and the getLightFacing hook come from ExtraLightsLightBlock, so changes there
 * affect every override below.
 */
public class SpinnerBlock extends ExtraLightsLightBlock {

    public SpinnerBlock() {
        // The spawn predicate casts its fourth argument to EntityType<?> only to match
        // Blocks.neverAllowSpawn. PushReaction.DESTROY breaks the block instead of letting it be
        // pushed.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3f, 3f).m_60955_().m_60922_((blockState, blockGetter, blockPos, entityType) -> Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, (EntityType<?>) entityType)).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // m_7397_ and m_6402_ look for exactly this type at pos. With any other entity, or none,
        // they skip their JetHeight step.
        return new SpinnerBlockEntity(blockPos, blockState);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Begins from the parent's stack and adds JetHeight only when a SpinnerBlockEntity is
        // found. The key string must match the one m_6402_ reads, or the value is lost on
        // placement.
        ItemStack stack = super.m_7397_(level, pos, state);
        if (level.m_7702_(pos) instanceof SpinnerBlockEntity be) {
            stack.m_41784_().m_128350_("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // If m_41782_ is false, or the tag lacks JetHeight, the block entity keeps whatever value
        // it already had. A stack written by m_7397_ restores the saved height.
        if (stack.m_41782_() && level.m_7702_(pos) instanceof SpinnerBlockEntity be) {
            if (stack.m_41783_().m_128441_("JetHeight")) {
                be.setJetHeight(stack.m_41783_().m_128457_("JetHeight"));
            }
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds nothing to the state definition, so the HANGING property used below must be
        // registered by the parent's builder.
        super.m_7926_(builder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext blockPlaceContext) {
        // Clicking a face equal to Direction.DOWN forces HANGING true. Any other face sets it from
        // isHanging at the target position, so a side click where isHanging is false gives HANGING
        // false.
        return (super.m_5573_(blockPlaceContext)).m_61124_(HANGING, blockPlaceContext.m_43719_() == Direction.DOWN || isHanging(blockPlaceContext.m_43725_(), blockPlaceContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState blockState, LevelReader levelReader, BlockPos blockPos) {
        // The HANGING value fixed at placement chooses the rule. Hanging blocks need isHanging to
        // stay true. Other blocks need the state at blockPos.m_7495_() to fail m_60795_.
        if(blockState.m_61143_(HANGING)){
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.m_8055_(blockPos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // For hangDirection UP the player's facing is returned unchanged. Every other
        // hangDirection is remapped below.
        if(hangDirection == Direction.UP){
            return placingPlayer.m_6350_();
        } else {
            Direction playerFacing = placingPlayer.m_6350_();
            // X-axis facings map WEST to SOUTH and EAST to NORTH. For the rest, SOUTH maps to WEST
            // and any other facing, NORTH included, maps to EAST.
            if(playerFacing.m_122434_() == Direction.Axis.X){
                if(playerFacing == Direction.WEST){
                    return Direction.SOUTH;
                } else {
                    return Direction.NORTH;
                }
            } else {
                if(playerFacing == Direction.SOUTH){
                    return Direction.WEST;
                } else {
                    return Direction.EAST;
                }
            }
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the SPINNER type gets BaseLightBlockEntity::tick. Any other type gets null and
        // therefore no ticker.
        return blockEntityType == BlockEntities.SPINNER.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An entity context whose m_193113_ is null returns Shapes.m_83040_. Every other context
        // uses the parent's shape.
        if (context instanceof EntityCollisionContext){
            EntityCollisionContext entityCollisionContext = (EntityCollisionContext) context;
            Entity entity = entityCollisionContext.m_193113_();
            if(entity == null){
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A non-PASS result from the parent skips all handling here.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            // When m_6047_ is true the click is consumed without opening anything.
            if(player.m_6047_()){
                return InteractionResult.SUCCESS;
            } else {
                // The cast to ServerPlayer is reached only when f_46443_ is false.
                if (!level.f_46443_) {
                    new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_GENERIC).sendTo((ServerPlayer) player);
                }
            }
        }
        // Every path returns SUCCESS, so the parent's own non-PASS result is never passed through.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // When m_5776_ holds, pos is dropped from DEBUG_BLOCKS before the parent runs, so no debug
        // entry outlives the block.
        if(level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
