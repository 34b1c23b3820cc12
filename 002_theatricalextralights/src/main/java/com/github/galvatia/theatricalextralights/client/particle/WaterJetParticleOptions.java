/*
 * Carries the parameters of one water-jet particle and moves them three ways: as command text,
 * read by DESERIALIZER.m_5739_ and written by m_5942_; as network bytes, read by m_6507_ and
 * written by m_7711_; and as named data through CODEC. The reader and the writer of each pair must
 * keep the same field order: intensity, thickness, cone angle, variant. The particle type comes
 * from ModParticle's registry supplier, and that type hands back this class's deserializer and
 * codec.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import com.github.galvatia.theatricalextralights.particle.ModParticle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

/**
 * One water-jet particle to spawn: normalised intensity (0..1), thickness, the cone angle in
 * degrees (read by the cone, bloom and fog sprays) and the spray variant.
 */
public class WaterJetParticleOptions implements ParticleOptions {
    /** Cone angle of the three-argument form. */
    public static final float DEFAULT_CONE_ANGLE = 45.0f;

    /** Reads options back in the order m_7711_ writes them. */
    public static final ParticleOptions.Deserializer<WaterJetParticleOptions> DESERIALIZER =
            new ParticleOptions.Deserializer<WaterJetParticleOptions>() {
                @Override
                public WaterJetParticleOptions m_5739_(ParticleType<WaterJetParticleOptions> type, StringReader reader) throws CommandSyntaxException {
                    // In the text form the reader sits just after the particle id, so each value
                    // is preceded by one space, matching the layout m_5942_ writes after the id.
                    reader.expect(' ');
                    float intensity = reader.readFloat();
                    reader.expect(' ');
                    float thickness = reader.readFloat();
                    reader.expect(' ');
                    float coneAngle = reader.readFloat();
                    reader.expect(' ');
                    // valueOf needs the exact, case-sensitive constant name that m_5942_ writes
                    // with variant.name(); an unknown name throws IllegalArgumentException rather
                    // than CommandSyntaxException.
                    JetVariant variant = JetVariant.valueOf(reader.readUnquotedString());
                    return new WaterJetParticleOptions(intensity, thickness, coneAngle, variant);
                }

                @Override
                public WaterJetParticleOptions m_6507_(ParticleType<WaterJetParticleOptions> type, FriendlyByteBuf buf) {
                    // Java evaluates arguments left to right, so the three floats come off the
                    // buffer in the order m_7711_ wrote them, then the enum.
                    return new WaterJetParticleOptions(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130066_(JetVariant.class));
                }
            };

    /** The options as data: each parameter under its name. */
    public static final Codec<WaterJetParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("intensity").forGetter(options -> options.intensity),
            Codec.FLOAT.fieldOf("thickness").forGetter(options -> options.thickness),
            Codec.FLOAT.fieldOf("cone_angle").forGetter(options -> options.coneAngle),
            Codec.STRING.xmap(JetVariant::valueOf, JetVariant::name).fieldOf("variant").forGetter(options -> options.variant))
            .apply(instance, WaterJetParticleOptions::new));

    /**
     * No range is checked: each value is kept exactly as passed, whichever reader or constructor
     * made it.
     */
    public final float intensity;
    public final float thickness;
    public final float coneAngle;
    public final JetVariant variant;

    /**
     * The three-argument form always gets a 45-degree cone.
     */
    public WaterJetParticleOptions(float intensity, float thickness, JetVariant variant) {
        this(intensity, thickness, DEFAULT_CONE_ANGLE, variant);
    }

    public WaterJetParticleOptions(float intensity, float thickness, float coneAngle, JetVariant variant) {
        this.intensity = intensity;
        this.thickness = thickness;
        this.coneAngle = coneAngle;
        this.variant = variant;
    }

    @Override
    public ParticleType<WaterJetParticleOptions> m_6012_() {
        return ModParticle.WATER_JET_OPTIONS.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // This order is the wire format that m_6507_ reads back, so changing one side without the
        // other shifts every value after the change.
        buf.writeFloat(intensity);
        buf.writeFloat(thickness);
        buf.writeFloat(coneAngle);
        // FriendlyByteBuf writes an enum as its ordinal, so reordering JetVariant's constants
        // changes which variant the same bytes decode to.
        buf.m_130068_(variant);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps a dot as the decimal mark, so readFloat can parse the text back in any
        // locale; the two decimals mean that 0.123 is written as 0.12, so a round trip through
        // text loses precision.
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %s", BuiltInRegistries.f_257034_.m_7981_(m_6012_()), intensity, thickness, coneAngle, variant.name());
    }
}
