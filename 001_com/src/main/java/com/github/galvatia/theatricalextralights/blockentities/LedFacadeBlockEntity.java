package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasChannelStart;
import com.github.galvatia.theatricalextralights.net.LedFacadeFramesPacket;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The LED facade's block entity: its own type, not a light. It holds the DMX start channel its
 * screen sets and the facade's frames: numbered slots, each holding one frame as an RGB payload
 * (three bytes, red, green, blue, per pixel). Frames set on the server reach the clients' facades
 * on the server's next tick, every slot changed since the last one in one message; a client that
 * loads the block later gets them with the start channel in its update tag.
 */
public class LedFacadeBlockEntity extends BlockEntity implements HasChannelStart {
    private int channelStart;
    /**
     * A TreeMap keeps the slots in ascending order, both for getFrames() and for saving.
     */
    private final Map<Integer, byte[]> frames = new TreeMap<>();
    /**
     * A set, so a slot set several times between ticks is sent only once.
     */
    private final TreeSet<Integer> changedSlots = new TreeSet<>();

    public LedFacadeBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.LED_FACADE.get(), pos, state);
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
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /** The frames by slot, in slot order. */
    public Map<Integer, byte[]> getFrames() {
        // Returns the live map, not a copy; changes made through it are neither tracked in
        // changedSlots nor sent.
        return frames;
    }

    /** Puts a frame into a slot on the server; the next tick sends it to the clients. */
    public void setFrame(int slot, byte[] rgbPayload) {
        // Stores the caller's array itself; changing that array later changes the stored frame
        // without marking the slot changed.
        frames.put(slot, rgbPayload);
        changedSlots.add(slot);
        m_6596_();
    }

    /** Puts the frames received from the server into their slots: slotIndices[i] gets rgbPayloads[i]. */
    public void applyFrames(int[] slotIndices, byte[][] rgbPayloads) {
        // rgbPayloads must be at least as long as slotIndices; slots not in the message keep their
        // frames, and nothing is marked to be sent again.
        for (int i = 0; i < slotIndices.length; i++) {
            frames.put(slotIndices[i], rgbPayloads[i]);
        }
    }

    /** On the server, sends the frames of the slots changed since the last tick to the level's players. */
    public static void tick(Level level, BlockPos pos, BlockState state, LedFacadeBlockEntity facade) {
        if (level.f_46443_ || facade.changedSlots.isEmpty()) {
            return;
        }
        int[] slots = facade.changedSlots.stream().mapToInt(Integer::intValue).toArray();
        byte[][] payloads = new byte[slots.length][];
        for (int i = 0; i < slots.length; i++) {
            // Looked up at send time, so a slot set twice sends only its last frame.
            payloads[i] = facade.frames.get(slots[i]);
        }
        // Each change is sent once; changedSlots is not saved, so after a reload clients get the
        // frames only through the update tag.
        facade.changedSlots.clear();
        new LedFacadeFramesPacket(pos, slots, payloads).sendToLevel((ServerLevel) level);
    }

    /** Saves the start channel and the frames, each under its slot number. */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("channelStart", channelStart);
        CompoundTag saved = new CompoundTag();
        // Slot numbers become string keys; loading parses them back with Integer.parseInt.
        frames.forEach((slot, rgb) -> saved.m_128382_(Integer.toString(slot), rgb));
        tag.m_128365_("frames", saved);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        channelStart = tag.m_128451_("channelStart");
        CompoundTag saved = tag.m_128469_("frames");
        // Cleared first, so loading replaces the frames instead of merging with the ones in
        // memory.
        frames.clear();
        for (String slot : saved.m_128431_()) {
            frames.put(Integer.parseInt(slot), saved.m_128463_(slot));
        }
    }

    /** What the client gets when the block is sent: what it saves. */
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}
