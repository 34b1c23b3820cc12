// Stand-in for Minecraft's BakedModel: a baked block model; blank here (no art, no model files).
package net.minecraft.client.resources.model;

public interface BakedModel {}
