// Stand-in for Minecraft's Blocks: the one vanilla block the stand-ins need, air (an empty position).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_());

    private Blocks() {}
}
