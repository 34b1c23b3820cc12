// Stand-in for Minecraft's Minecraft: the client singleton with its level, player, font, particle engine, block entity render dispatcher, entity models, pause flag and current screen (all set by the host; reset() starts a fresh client).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public Screen f_91080_;
    public boolean paused;
    public int guiWidth = 320;
    public int guiHeight = 240;

    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    public static Minecraft m_91087_() { return instance; }

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

    public EntityModelSet m_167973_() { return entityModels; }

    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public boolean m_91104_() { return paused; }

    /** Closes the current screen and opens the given one (initialised at the GUI size), or none. */
    public void m_91152_(Screen screen) {
        // Null only closes the current screen here; the game then opens the title or death screen
        // in some states.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }
}
