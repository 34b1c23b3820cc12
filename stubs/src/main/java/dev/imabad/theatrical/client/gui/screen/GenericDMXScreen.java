// Stand-in for the parent lighting mod's generic fixture screen (DMX, or DMX with pan/tilt): shows and changes a light's DMX patch.
package dev.imabad.theatrical.client.gui.screen;

import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class GenericDMXScreen extends Screen {
    private final BaseDMXConsumerLightBlockEntity fixture;
    private final BlockPos pos;
    private final TheatricalScreen type;

    public GenericDMXScreen(BaseDMXConsumerLightBlockEntity fixture, BlockPos pos, TheatricalScreen type) {
        super(Component.m_237115_(fixture.getTranslationKey()));
        this.fixture = fixture;
        this.pos = pos;
        this.type = type;
    }

    public BaseDMXConsumerLightBlockEntity getFixture() {
        return fixture;
    }

    public BlockPos getPos() {
        return pos;
    }

    public TheatricalScreen getType() {
        return type;
    }

    public int getChannelStart() {
        return fixture.getChannelStart();
    }

    public int getUniverse() {
        return fixture.getUniverse();
    }

}
