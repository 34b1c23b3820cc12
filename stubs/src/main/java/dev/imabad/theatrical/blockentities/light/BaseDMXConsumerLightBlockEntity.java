// Stand-in for the parent lighting mod's BaseDMXConsumerLightBlockEntity: a light patched to a DMX network, universe and start channel, fed universes by consume.
package dev.imabad.theatrical.blockentities.light;

import java.util.UUID;

import dev.imabad.theatrical.dmx.DMXNetwork;
import dev.imabad.theatrical.util.UUIDUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseDMXConsumerLightBlockEntity extends BaseLightBlockEntity {
    private int channelStart;
    private int channelCount;
    private int universe;
    private UUID networkId = UUIDUtil.NULL;

    public BaseDMXConsumerLightBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        DMXNetwork.addConsumer(this);
    }

    /** Called with a whole DMX universe (index 0 = channel 1); the fixture reads its own channels from it. */
    public abstract void consume(byte[] dmxValues);

    public abstract int getDeviceTypeId();

    public abstract String getModelName();

    public abstract ResourceLocation getFixtureId();

    /** Index of the personality in use among the fixture's personalities. */
    public int getActivePersonality() {
        return 0;
    }

    /** A DMX byte as its level 0..255. */
    public int convertByteToInt(byte value) {
        return Byte.toUnsignedInt(value);
    }

    /** First channel, 1-based (0 = not patched). */
    public int getChannelStart() {
        return channelStart;
    }

    public void setChannelStart(int channelStart) {
        this.channelStart = channelStart;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getUniverse() {
        return universe;
    }

    public void setUniverse(int universe) {
        this.universe = universe;
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public void setNetworkId(UUID networkId) {
        this.networkId = networkId;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("channelStart", channelStart);
        tag.m_128405_("channelCount", channelCount);
        tag.m_128405_("universe", universe);
        tag.m_128362_("network", networkId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        channelStart = tag.m_128451_("channelStart");
        channelCount = tag.m_128451_("channelCount");
        universe = tag.m_128451_("universe");
        if (tag.m_128403_("network")) {
            networkId = tag.m_128342_("network");
        }
    }
}
