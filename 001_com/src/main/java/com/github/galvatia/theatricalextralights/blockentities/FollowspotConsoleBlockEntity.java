package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasChannelStart;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The followspot console's block entity: its own type, not a light. It holds the DMX start channel
 * its screen sets, and its followspot is the one patched at that start channel.
 */
public class FollowspotConsoleBlockEntity extends BlockEntity implements HasChannelStart {
    /** How far from the console, along each axis, it looks for its followspot. */
    private static final int RANGE = 16;

    /**
     * Compared with each nearby followspot's getChannelStart(), so both must use the same
     * numbering.
     */
    private int channelStart;

    public FollowspotConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.FOLLOWSPOT_CONSOLE.get(), pos, state);
    }

    @Override
    public int getChannelStart() {
        return channelStart;
    }

    /** Stores the start channel and, on the server, sends the block to the clients. */
    @Override
    public void setChannelStart(int channelStart) {
        this.channelStart = channelStart;
        m_6596_();
        // With no level yet, only the value is stored; on the client nothing is sent either.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /**
     * The followspot this console drives: the first found within RANGE blocks whose DMX start channel
     * is the console's, or null when there is none.
     */
    public FollowspotBlockEntity findFollowspot() {
        // Checks 33 × 33 × 33 = 35,937 positions per call, x outermost, then y, then z, so ties go
        // to the lowest dx, then dy, then dz.
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dy = -RANGE; dy <= RANGE; dy++) {
                for (int dz = -RANGE; dz <= RANGE; dz++) {
                    if (f_58857_.m_7702_(f_58858_.m_7918_(dx, dy, dz)) instanceof FollowspotBlockEntity spot && spot.getChannelStart() == channelStart) {
                        return spot;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("channelStart", channelStart);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The key must match the one m_183515_ writes.
        channelStart = tag.m_128451_("channelStart");
    }

    /** What the client gets when the block is sent: what it saves. */
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}
