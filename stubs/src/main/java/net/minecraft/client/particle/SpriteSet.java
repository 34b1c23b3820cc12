// Stand-in for Minecraft's SpriteSet: a particle's set of sprites; blank (no textures).
package net.minecraft.client.particle;

public interface SpriteSet {}
