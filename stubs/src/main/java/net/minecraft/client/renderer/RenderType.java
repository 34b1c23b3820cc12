// Stand-in for Minecraft's RenderType: a named way of drawing (with an optional texture); equal name and texture are the same render type.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public RenderType(String name) { this(name, null); }

    public static RenderType m_110463_() { return new RenderType("cutout"); }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    /** Translucent, textured and lit quads with a colour per vertex. */
    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType("text", texture); }

    public String name() { return name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override
    public int hashCode() { return Objects.hash(name, texture); }

    @Override
    public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
