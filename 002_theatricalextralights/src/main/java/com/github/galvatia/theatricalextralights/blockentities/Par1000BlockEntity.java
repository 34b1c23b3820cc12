/*
 * A one-channel DMX light block entity. For each DMX frame it reads a single byte as intensity,
 * scales a fixed warm colour by that intensity, then calls m_7260_ on f_58857_ and m_6596_ so the
 * change is passed on.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class Par1000BlockEntity extends BaseDMXConsumerLightBlockEntity {

    public Par1000BlockEntity(@NotNull BlockPos pPos, @NotNull BlockState pBlockState) {
        super(BlockEntities.PAR1000.get(), pPos, pBlockState);
        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PAR1000.get();
    }

    @Override
    public void consume(byte[] dmxValues) {
        //If channel starts at 0 or less, change to zero and take channel count + zero values

        int start = this.getChannelStart() > 0 ? this.getChannelStart()-1 : 0;
        // Arrays.copyOfRange pads with zero bytes when the range runs past the end of dmxValues.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        // True only when the channel count is zero.
        if(ourValues.length < 1)
            return;

        if(this.storePrev()) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        }


        this.intensity = this.convertByteToInt(ourValues[0]);
        // For example, intensity 128 gives per of about 0.502, so red 128, green 73 and blue 20.
        float per = intensity / 255f;
        this.red = (int) (per * 255f);
        this.green = (int) (per * 147f);
        this.blue = (int) (per * 41f);
        this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        this.m_6596_();

    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName(){
        return "Par 1000";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.PAR1000.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }


    /**
     * Java bytes are signed, so a raw -1 becomes 255 here, keeping the 0 to 255 DMX range.
     */
    public int convertByteToInt(byte val){
        return Byte.toUnsignedInt(val);
    }

}
