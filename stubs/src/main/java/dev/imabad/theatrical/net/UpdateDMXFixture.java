// Stand-in for the parent lighting mod's fixture-update message: the client's screen sets a fixture's DMX start channel and universe on the server.
package dev.imabad.theatrical.net;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.architectury.networking.simple.MessageType;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;

public class UpdateDMXFixture extends BaseC2SMessage {
    private final BlockPos pos;
    private final int channelStart;
    private final int universe;

    public UpdateDMXFixture(BlockPos pos, int channelStart, int universe) {
        this.pos = pos;
        this.channelStart = channelStart;
        this.universe = universe;
    }

    public UpdateDMXFixture(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.m_130242_(), buf.m_130242_());
    }

    @Override
    public MessageType getType() {
        return TheatricalNet.UPDATE_DMX_FIXTURE;
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130130_(channelStart);
        buf.m_130130_(universe);
    }

    /** On the server: patches the light at pos in the sender's level and sends the block to clients. */
    @Override
    public void handle(NetworkManager.PacketContext context) {
        context.queue(() -> {
            Level level = context.getPlayer().m_9236_();
            if (level.m_7702_(pos) instanceof BaseDMXConsumerLightBlockEntity fixture) {
                fixture.setChannelStart(channelStart);
                fixture.setUniverse(universe);
                fixture.m_6596_();
                level.m_7260_(pos, fixture.m_58900_(), fixture.m_58900_(), 3);
            }
        });
    }
}
