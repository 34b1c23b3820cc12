/*
 * Frames travel as the block position, a frame count, then a slot index, payload length and
 * payload bytes for each frame. The buffer constructor reads exactly the fields write emits, in
 * the same order, so a change to one side needs the same change on the other. handle runs the
 * client update as a task queued through the context.
 */
package com.github.galvatia.theatricalextralights.net;

import com.github.galvatia.theatricalextralights.client.LedFacadeClient;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.simple.BaseS2CMessage;
import dev.architectury.networking.simple.MessageType;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

/**
 * Server to client: the frames of the LED facade at pos that changed on the server, slotIndices[i]
 * holding rgbPayloads[i]; the client puts them into its facade through LedFacadeClient.applyFrames.
 */
public class LedFacadeFramesPacket extends BaseS2CMessage {

    private final class_2338 pos;
    private final int[] slotIndices;
    private final byte[][] rgbPayloads;

    /**
     * rgbPayloads needs at least as many entries as slotIndices, because write reads
     * rgbPayloads[i] for each slot index; both arrays are kept as passed in.
     */
    public LedFacadeFramesPacket(class_2338 pos, int[] slotIndices, byte[][] rgbPayloads) {
        this.pos = pos;
        this.slotIndices = slotIndices;
        this.rgbPayloads = rgbPayloads;
    }

    public LedFacadeFramesPacket(class_2540 buf) {
        this.pos = buf.method_10811();
        // The count read first sizes both arrays, so slot i and payload i stay paired.
        this.slotIndices = new int[buf.readInt()];
        this.rgbPayloads = new byte[slotIndices.length][];
        for (int i = 0; i < slotIndices.length; i++) {
            slotIndices[i] = buf.readInt();
            rgbPayloads[i] = new byte[buf.readInt()];
            buf.readBytes(rgbPayloads[i]);
        }
    }

    @Override
    public MessageType getType() {
        return ExtraLightsNet.LED_FACADE_FRAMES;
    }

    @Override
    public void write(class_2540 buf) {
        buf.method_10807(pos);
        buf.writeInt(slotIndices.length);
        // Example: two frames of 3 and 6 bytes give pos, 2, index, 3, three bytes, index, 6, six
        // bytes; the length prefix lets payloads differ in size.
        for (int i = 0; i < slotIndices.length; i++) {
            buf.writeInt(slotIndices[i]);
            buf.writeInt(rgbPayloads[i].length);
            buf.writeBytes(rgbPayloads[i]);
        }
    }

    @Override
    public void handle(NetworkManager.PacketContext context) {
        context.queue(() -> LedFacadeClient.applyFrames(pos, slotIndices, rgbPayloads));
    }
}
