/*
 * Fixture block whose block entity is FireworkLauncherBlockEntity; each instance carries the
 * FireworkPreset it was built with. It hands out FireworkLauncherBlockEntity::tick as its ticker
 * and renders as MODEL. Like the other fixture blocks, it chooses between hanging and standing
 * placement. On interaction, ExtraLightsLightBlock handles a configuration card first. When that
 * gives PASS, the branch where f_46443_ is false sends the GENERIC_DMX screen, and on the other
 * branch a sneaking player toggles pos in DEBUG_BLOCKS.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.FireworkLauncherBlockEntity;
import com.github.galvatia.theatricalextralights.firework.FireworkPreset;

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

public class FireworkLauncherBlock extends ExtraLightsLightBlock {

    /**
     * Set once in the constructor and never replaced; getPreset is the only accessor.
     */
    private final FireworkPreset preset;

    public FireworkLauncherBlock(FireworkPreset preset) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60999_()
                .m_60913_(3.0F, 3.0F)
                .m_60955_()
                .m_60922_(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_278166_(PushReaction.DESTROY));
        this.preset = preset;
    }

    public FireworkPreset getPreset() {
        return preset;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FireworkLauncherBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL for every state.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // HANGING is set when m_43719_() is Direction.DOWN or when isHanging holds at the
        // placement position.
        return super.m_5573_(context).m_61124_(HANGING, context.m_43719_() == Direction.DOWN || isHanging(context.m_43725_(), context.m_8083_()));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A hanging launcher needs isHanging to keep holding; a standing one needs the state at
        // pos.m_7495_() to return false from m_60795_().
        if (state.m_61143_(HANGING)) {
            return isHanging(level, pos);
        }
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    @Override
    public Direction getLightFacing(Direction hangDirection, Player placingPlayer) {
        if (hangDirection == Direction.UP) {
            return placingPlayer.m_6350_();
        }
        // Any hang direction other than UP uses m_122424_() of the player's m_6350_() direction,
        // where FanWaterJetBlock remaps by axis instead.
        return placingPlayer.m_6350_().m_122424_();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The ticker is returned only when the requested type is the same object as
        // BlockEntities.FIREWORK_LAUNCHER.get(); any other type gets null.
        if (blockEntityType == BlockEntities.FIREWORK_LAUNCHER.get()) {
            return FireworkLauncherBlockEntity::tick;
        }
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A context with no entity from m_193113_() gets Shapes.m_83040_(); all others fall
        // through to the parent.
        if (context instanceof EntityCollisionContext entityContext && entityContext.m_193113_() == null) {
            return Shapes.m_83040_();
        }
        return super.m_5909_(state, level, pos, context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a PASS from the parent reaches this branch, and the method ends with SUCCESS
        // whatever the parent returned.
        if (super.m_6227_(state, level, pos, player, hand, hit) == InteractionResult.PASS) {
            // On the f_46443_ branch, only a sneaking player changes DEBUG_BLOCKS, adding pos if
            // absent and removing it if present.
            if (level.f_46443_) {
                if (player.m_6047_()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return InteractionResult.SUCCESS;
                }
            } else {
                // Here the screen is sent whether or not the player is sneaking, and the player is
                // cast to ServerPlayer.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((ServerPlayer) player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {
        // Clears pos from DEBUG_BLOCKS when m_5776_() is true, then lets the parent finish.
        if (level.m_5776_()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.m_6786_(level, pos, state);
    }
}
