/*
 * Drives a small scanner light from seven DMX channels. consume reads the fixture's slice of the
 * universe, writes intensity, colour, focus, pan and tilt, and sends the block to clients. The
 * partial getters blend each value between the previous and the current tick for the renderer. The
 * previous values are kept through storePrev, which consume calls before it writes the new ones.
 * Its gobo images come from the MINISCAN library, and the fixture, id and translation key tie the
 * block to the Mini Scan Gobo registration.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasGobo;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity logic for the Mini Scan Gobos fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class MiniScanGobosBlockEntity extends BaseDMXConsumerLightBlockEntity implements HasGobo {
    public MiniScanGobosBlockEntity(BlockEntityType<?> blockEntityType, BlockPos blockPos, BlockState blockState) {
        super(blockEntityType, blockPos, blockState);
        // Seven matches the layout that consume reads; with a smaller count, copyOfRange returns
        // fewer bytes and consume returns early.
        this.setChannelCount(7);
    }

    public MiniScanGobosBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntities.MINI_SCAN_GOBO.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MINI_SCAN_GOBO.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // Channel start is 1-based; a start of 0 or below reads from index 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // The slice is always as long as the channel count, and channels past the end of the
        // universe read as zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, calculatedChannelStart, calculatedChannelStart + this.getChannelCount());
        // Fewer than 7 configured channels leave every value unchanged.
        if (ourValues.length < 7) {
            return;
        }

        // storePrev runs before any field below changes, so whatever it records for interpolation
        // is the last frame's state; when it returns true, the block is sent to clients at once.
        if(this.storePrev()) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red       = convertByteToInt(ourValues[1]);
        this.green     = convertByteToInt(ourValues[2]);
        this.blue      = convertByteToInt(ourValues[3]);
        this.focus     = convertByteToInt(ourValues[4]);
        // Scanner range: DMX 0 gives -90, 128 gives 0 and 255 gives 90.
        this.pan       = (int) ((float) (convertByteToInt(ourValues[5]) * 180) / 255.0F) - 90;
        // Scanner range, reversed: DMX 0 gives 80, 127 gives 0 and 255 gives -80 (integer division).
        this.tilt      = -((convertByteToInt(ourValues[6]) - 127) * 80) / 127;
        // Every consume that gets this far sends the block with its new values to clients and
        // marks it changed, so the level saves it.
        this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        this.m_6596_();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Mini Scan Gobos";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.MINI_SCAN_GOBO.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        // Java bytes are signed, so DMX 255 arrives as -1; toUnsignedInt turns it back into 255,
        // which keeps every level in 0 to 255.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // True only when the block hangs and its hang direction is UP; a standing fixture is never
        // upside down.
        return this.m_58900_().m_61143_(BaseLightBlock.HANGING) && this.m_58900_().m_61143_(BaseLightBlock.HANG_DIRECTION) == Direction.UP;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.mini_scan_gobo";
    }


    @Override public GoboLibrary getGoboLibrary() { return GoboLibrary.MINISCAN; }

    // Values between the previous and the current tick, for rendering.
    @Override public float getPartialZoom(float partialTicks) { return getPrevZoom() + (getZoom() - getPrevZoom()) * partialTicks; }
    @Override public float getPartialIntensity(float partialTicks) { return getPrevIntensity() + (getIntensity() - getPrevIntensity()) * partialTicks; }
    /**
     * At partialTicks 0 this is the previous pan and at 1 the current one; a previous pan of -90
     * and a current pan of 0 at 0.5 give -45.
     */
    @Override public float getPartialPanDeg(float partialTicks) { return getPrevPan() + (getPan() - getPrevPan()) * partialTicks; }
    @Override public float getPartialTiltDeg(float partialTicks) { return getPrevTilt() + (getTilt() - getPrevTilt()) * partialTicks; }
}
