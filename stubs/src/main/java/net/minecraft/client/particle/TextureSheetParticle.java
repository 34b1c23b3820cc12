// Stand-in for Minecraft's TextureSheetParticle: a quad particle whose sprite is picked from a sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    /** The sprite set the sprite was last picked from. */
    protected SpriteSet spriteSet;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    /**
     * Stores the set; the game picks a sprite.
     */
    public void m_108339_(SpriteSet sprites) { this.spriteSet = sprites; }
}
