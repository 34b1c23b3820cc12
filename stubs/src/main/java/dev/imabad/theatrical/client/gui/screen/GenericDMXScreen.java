// Stand-in for the parent lighting mod's generic fixture screen (DMX, or DMX with pan/tilt): titled by the light, it records which of the two opened at which position.
package dev.imabad.theatrical.client.gui.screen;

import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class GenericDMXScreen extends Screen {
    private final BlockPos pos;
    private final TheatricalScreen type;

    public GenericDMXScreen(BaseDMXConsumerLightBlockEntity fixture, BlockPos pos, TheatricalScreen type) {
        super(Component.m_237115_(fixture.getTranslationKey()));
        this.pos = pos;
        this.type = type;
    }

    public BlockPos getPos() {
        return pos;
    }

    public TheatricalScreen getType() {
        return type;
    }
}
