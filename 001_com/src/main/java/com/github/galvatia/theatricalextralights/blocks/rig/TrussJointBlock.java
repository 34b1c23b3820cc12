/*
 * Defines a directional rig block whose FACING value is set at placement and whose shape is a
 * full-height box, narrowed on the two sides across its axis, so FACING matters only through that
 * axis. The constructor sets the block properties and a NORTH default state. The state builder
 * registers FACING, and the shape lookup switches on FACING's axis.
 */
package com.github.galvatia.theatricalextralights.blocks.rig;

import dev.imabad.theatrical.blocks.Blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class TrussJointBlock extends DirectionalBlock {

    public static final DirectionProperty FACING = DirectionalBlock.f_52588_;

    /**
     * Each box is 10/16 wide across its axis (0.1875 to 0.8125) and full in the other directions.
     * Z_BOX keeps z from 0 to 1, so a SOUTH-facing joint runs the whole block length along z.
     */
    private final VoxelShape Z_BOX =
            Shapes.m_83064_(new AABB(0.1875, 0.0, 0.0, 0.8125, 1.0, 1.0));
    private final VoxelShape X_BOX =
            Shapes.m_83064_(new AABB(0.0, 0.0, 0.1875, 1.0, 1.0, 0.8125));
    private final VoxelShape Y_BOX =
            Shapes.m_83064_(new AABB(0.1875, 0.0, 0.1875, 0.8125, 1.0, 0.8125));

    public TrussJointBlock() {
        super(
                Properties.m_284310_()
                        .m_60999_()
                        .m_60913_(3.0F, 3.0F)
                        .m_60955_()
                        .m_60922_((state, level, pos, type) -> Blocks.neverAllowSpawn(state, level, pos, type))
                        .m_284180_(MapColor.f_283906_)
                        .m_60918_(SoundType.f_56743_)
        );
        // NORTH is only the starting value; placement replaces it with a direction taken from the
        // context.
        m_49959_(m_49965_().m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Opposite directions share one box: EAST and WEST both give axis X and so X_BOX.
        return switch (state.m_61143_(FACING).m_122434_()) {
            case X -> X_BOX;
            case Y -> Y_BOX;
            case Z -> Z_BOX;
        };
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered here so that the values set in the constructor and at
        // placement exist on the block state.
        builder.m_61104_(FACING);
    }
}
