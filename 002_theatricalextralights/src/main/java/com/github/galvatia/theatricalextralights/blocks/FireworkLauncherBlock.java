/*
 * Defines a light-style block that carries a FireworkPreset, creates a FireworkLauncherBlockEntity
 * for each placed block and hands ticking to FireworkLauncherBlockEntity::tick. Placement sets
 * HANGING from the clicked face or from isHanging, and the support check keeps applying the same
 * rule afterwards. Interaction defers to BaseLightBlock first and acts only when that returns
 * PASS, either toggling the client debug set or opening the DMX screen. Destruction clears the
 * position from both the debug set and FireworkLightCompat before the superclass runs.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.FireworkLauncherBlockEntity;
import com.github.galvatia.theatricalextralights.compat.FireworkLightCompat;
import com.github.galvatia.theatricalextralights.firework.FireworkPreset;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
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
import net.minecraft.world.level.block.RenderShape;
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

public class FireworkLauncherBlock extends BaseLightBlock {

    /**
     * Set once per block instance, so every placed launcher of this block returns the same preset
     * from getPreset.
     */
    private final FireworkPreset preset;

    public FireworkLauncherBlock(FireworkPreset preset) {
        // The property chain matches FlameProjectorBlock except for the first m_60913_ value, 3f
        // here against 2.5f there; spawning is refused through the shared neverAllowSpawn
        // predicate.
        super(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3f, 3f).m_60955_().m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_278166_(PushReaction.DESTROY));
        this.preset = preset;
    }

    public FireworkPreset getPreset() {
        return preset;
    }

    /**
     * Every state gets a new FireworkLauncherBlockEntity, but whether it ticks is decided
     * separately in m_142354_.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new FireworkLauncherBlockEntity(blockPos, blockState);
    }

    /**
     * Adds no properties of its own, so HANGING and any other properties come only from the
     * superclass builder.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    /**
     * HANGING becomes true when the context's m_43719_ is DOWN, or when isHanging already holds at
     * the target position; for example, a non-DOWN face with isHanging false yields a standing
     * state.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        return super.m_5573_(pContext).m_61124_(HANGING, pContext.m_43719_() == Direction.DOWN || isHanging(pContext.m_43725_(), pContext.m_8083_()));
    }

    /**
     * Hanging states stay valid only while isHanging holds. Standing states need the state at
     * m_7495_ to fail m_60795_, so the test that chose HANGING at placement keeps deciding
     * validity later.
     */
    @Override
    public boolean m_7898_(BlockState pState, LevelReader pLevel, BlockPos pPos) {
        if(pState.m_61143_(HANGING)){
            return isHanging(pLevel, pPos);
        }else{
            return !pLevel.m_8055_(pPos.m_7495_()).m_60795_();
        }
    }

    /**
     * With hangedDirection UP the player's m_6350_ direction is used as is; any other value
     * returns m_122424_ of that direction instead.
     */
    @Override
    public Direction getLightFacing(Direction hangedDirection, Player player) {
        return hangedDirection == Direction.UP ? player.m_6350_() : player.m_6350_().m_122424_();
    }

    /**
     * Returns the ticker only when the requested type is the registered FIREWORK_LAUNCHER type;
     * any other type gets null and therefore no tick.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        return pBlockEntityType == BlockEntities.FIREWORK_LAUNCHER.get() ? FireworkLauncherBlockEntity::tick : null;
    }

    /**
     * An EntityCollisionContext whose m_193113_ is null gets Shapes.m_83040_ instead of the
     * superclass shape; every other context falls through to super.
     */
    @Override
    public VoxelShape m_5909_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        if (pContext instanceof EntityCollisionContext entityCollisionContext && entityCollisionContext.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(pState, pLevel, pPos, pContext);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos blockPos, Player player, InteractionHand hand, BlockHitResult blockHitResult) {
        // Only a PASS from BaseLightBlock reaches the branches below; whatever the superclass did,
        // the method still ends with SUCCESS.
        if (super.m_6227_(state, level, blockPos, player, hand, blockHitResult) == InteractionResult.PASS) {
            if (level.f_46443_) {
                // Sneaking on the client flips this position in DEBUG_BLOCKS: the first click adds
                // it and a second click removes it.
                if (player.m_6047_()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else if (!player.m_6047_()) {
                // The server opens the DMX screen when the player does not sneak; the cast
                // assumes a server-side player.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        // Every path ends here except the early client sneak return, so this block never reports
        // PASS or FAIL to the caller.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor pLevel, BlockPos pPos, BlockState pState) {
        // The debug set is touched only when m_5776_ holds, while the compat removal below runs
        // regardless, before super handles the rest.
        if(pLevel.m_5776_()){
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        FireworkLightCompat.removeAt(pPos);
        super.m_6786_(pLevel, pPos, pState);
    }
}
