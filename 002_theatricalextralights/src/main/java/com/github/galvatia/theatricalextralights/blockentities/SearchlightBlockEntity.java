/*
 * Turns seven consecutive DMX channels into the state of a searchlight fixture. consume cuts this
 * light's window out of the incoming channel data and stops if the window is shorter than seven.
 * Otherwise it maps intensity, red, green, blue, focus, pan and tilt from unsigned byte values.
 * The fixture identity comes from Fixtures.SEARCHLIGHT, and the upside-down flag comes from the
 * block state's hanging properties.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.SearchlightBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SearchlightBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public SearchlightBlockEntity(BlockEntityType<?> blockEntityType, BlockPos blockPos, BlockState blockState) {
        super(blockEntityType, blockPos, blockState);
        // Seven matches the seven bytes that consume reads, and consume uses the channel count as
        // the length of its slice.
        setChannelCount(7);
    }

    public SearchlightBlockEntity(BlockPos blockPos, BlockState blockState) {
        this(BlockEntities.SEARCHLIGHT.get(), blockPos, blockState);
    }

    @Override
    public Fixture getFixture(){
        return Fixtures.SEARCHLIGHT.get();
    }

    @Override
    public void consume(byte[] bytes) {

        // The channel start is treated as 1-based, and any start of zero or below reads from index
        // 0; a start of 10 copies indices 9 to 15.
        byte[] operatingBytes = Arrays.copyOfRange(bytes,
                this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0,
                (this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0) + this.getChannelCount());

        // copyOfRange pads with zeros past the array's end rather than shortening, so only a
        // channel count below seven fails this check.
        if (operatingBytes.length < 7) return;
        if (this.storePrev()) this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);

        this.intensity = this.convertByteToInt(operatingBytes[0]);
        this.red = this.convertByteToInt(operatingBytes[1]);
        this.green = this.convertByteToInt(operatingBytes[2]);
        this.blue = this.convertByteToInt(operatingBytes[3]);
        this.focus = this.convertByteToInt(operatingBytes[4]);
        // Scale 0-255 to degrees and shift into the fixture's rotation range
        this.pan = (int) (this.convertByteToInt(operatingBytes[5]) * 360 / 255.0f) - 180;
        // Pan runs from -180 at 0 to 180 at 255; tilt runs from -225 at 0 to 45 at 255, and 128
        // gives 135 - 225 = -90.
        this.tilt = (int) (this.convertByteToInt(operatingBytes[6]) * 270 / 255.0f) - 225;

        this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        this.m_6596_();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Searchlight";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.SEARCHLIGHT.getId();
    }

    @Override
    public int getActivePersonality() { return 0; }

    public int convertByteToInt(byte b) {
        // A signed byte of -1 becomes 255, keeping every channel in the range 0 to 255.
        return Byte.toUnsignedInt(b);
    }

    @Override
    public boolean isUpsideDown() {
        // The fixture counts as upside down only when it is hanging and its hang direction is UP.
        return this.m_58900_().m_61143_(SearchlightBlock.HANGING) && this.m_58900_().m_61143_(SearchlightBlock.HANG_DIRECTION) == Direction.UP;
    }

    // Start: Hardcode pan angle
    @Override
    public int getBasePan() {
        return 0;
    }
    // End: Hardcode pan angle
}
