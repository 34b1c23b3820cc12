// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle (colour 0..1 per channel, size).
package net.minecraft.core.particles;

import java.util.Locale;

import org.joml.Vector3f;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.FriendlyByteBuf;

public class DustParticleOptions implements ParticleOptions {
    private static final Codec<DustParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("r").forGetter(options -> options.color.x()),
            Codec.FLOAT.fieldOf("g").forGetter(options -> options.color.y()),
            Codec.FLOAT.fieldOf("b").forGetter(options -> options.color.z()),
            Codec.FLOAT.fieldOf("scale").forGetter(options -> options.scale))
            .apply(instance, (r, g, b, scale) -> new DustParticleOptions(new Vector3f(r, g, b), scale)));

    private static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false) {
        @Override
        public Codec<DustParticleOptions> m_7652_() { return CODEC; }
    };

    private final Vector3f color;
    private final float scale;

    /**
     * The scale is kept as given here, while Minecraft's class clamps it to 0.01..4.
     */
    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() { return DUST; }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(color.x());
        buf.writeFloat(color.y());
        buf.writeFloat(color.z());
        buf.writeFloat(scale);
    }

    @Override
    public String m_5942_() {
        // Gives the four numbers alone, while Minecraft's class puts the particle type's
        // registered id first, as WaterJetParticleOptions does.
        return String.format(Locale.ROOT, "%.2f %.2f %.2f %.2f", color.x(), color.y(), color.z(), scale);
    }
}
