/*
 * Defines a light block that either hangs or stands, backed by SpotXtremeGoboBlockEntity and
 * ticked through BaseLightBlockEntity::tick. Placement stores the HANGING property, and the
 * survival check reads it back to choose which support rule applies. Interaction defers to
 * BaseLightBlock first and acts only on PASS, either toggling this position in the shared
 * TheatricalClient.DEBUG_BLOCKS set or sending an OpenScreen packet for the generic DMX screen.
 * When m_5776_ holds, m_6786_ removes the position from that set again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.SpotXtremeGoboBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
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

public class SpotXtremeGoboBlock extends BaseLightBlock {
    public SpotXtremeGoboBlock() {
        // The whole property chain goes straight to BaseLightBlock, with Theatrical's
        // neverAllowSpawn method reference as the spawn predicate.
        super(Properties.m_284310_().m_60999_().m_60913_(3,3).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new SpotXtremeGoboBlockEntity(pPos, pState);
    }

    /**
     * Adds no properties of its own, so HANGING, which placement and survival read, has to come
     * from the base builder through this super call.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.m_7926_(pBuilder);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // HANGING is true when m_43719_ is DOWN or isHanging reports support at the target
        // position. Another face with isHanging false gives a standing light.
        return super.m_5573_(pContext).m_61124_(HANGING, pContext.m_43719_() == Direction.DOWN || isHanging(pContext.m_43725_(), pContext.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState pState, LevelReader pLevel, BlockPos pPos) {
        // A hanging light survives only while isHanging holds. A standing one needs the state
        // below, from m_7495_, to fail m_60795_.
        if  (pState.m_61143_(HANGING)){
            return isHanging(pLevel, pPos);
        }else {
            return !pLevel.m_8055_(pPos.m_7495_()).m_60795_();
        }
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        // For UP the player's m_6350_ direction is used as is. Every other hang direction takes
        // its m_122424_ result instead.
        if(hangDirection == Direction.UP){
            return placingPlayer.m_6350_();
        }
        Direction direction = placingPlayer.m_6350_();
        return direction.m_122424_();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Any other block entity type gets null, so no ticker is attached.
        return pBlockEntityType == BlockEntities.SPOT_XTREME_GOBO.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public VoxelShape m_5909_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // No collision when the context carries no entity
        if(pContext instanceof EntityCollisionContext){
            EntityCollisionContext context = (EntityCollisionContext) pContext;
            // Contexts of another type, and those whose m_193113_ is non-null, fall through to the
            // base shape.
            if(context.m_193113_()==null) {
                return Shapes.m_83040_();
            }
        }
        return super.m_5909_(pState, pLevel, pPos, pContext);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // After a PASS from the base, the branches here split on f_46443_. The debug toggle runs
        // when it is true and the player sneaks, and the DMX screen opens when it is false and the
        // player does not sneak.
        if(super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS){
            if(level.f_46443_){
                // Sneaking toggles debug display for this block
                if(player.m_6047_()){
                    // Each sneak-use flips membership, so the first use adds the position and the
                    // next one removes it.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    }else{
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if(!player.m_6047_())
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
        }
        // Reached whenever the base returns anything but PASS, and after the non-debug branches.
        // The method therefore returns SUCCESS on every path, and the base's own non-PASS result
        // is never passed on.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor levelAccessor, BlockPos pos, BlockState state) {
        // The entry is cleared only when m_5776_ is true, before the base's own handling runs.
        if(levelAccessor.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(levelAccessor, pos, state);
    }
}
