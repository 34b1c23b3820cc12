// Stand-in for Minecraft's MultiBufferSource: hands out the vertex consumer of a render type; BufferSource records the vertices emitted per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    default VertexConsumer getBuffer(RenderType renderType) { return m_6299_(renderType); }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Buffers persist; the game flushes when the render type switches.
            return buffers.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        /** The recorded vertices per render type, in first-use order. */
        public Map<RenderType, BufferBuilder> buffers() { return buffers; }
    }
}
