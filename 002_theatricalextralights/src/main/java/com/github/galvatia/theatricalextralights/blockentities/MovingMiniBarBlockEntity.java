/*
 * Maps seven consecutive DMX channels onto a moving light's intensity, colour, focus, pan and
 * tilt. The block entity is built through one constructor that fixes the channel count at 7.
 * consume then copies the slice at the 1-based start address, converts each byte to 0 to 255 and
 * scales pan and tilt to signed degrees. Around the writes it calls storePrev(), method_8413 on
 * field_11863 and method_5431 in a fixed order. The remaining overrides return constant identity
 * values; isUpsideDown checks the block state's hanging properties.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MovingMiniBarBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Block entity logic for the Moving Mini Bar fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class MovingMiniBarBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * consume needs at least seven copied bytes, and the copy length comes from this count, so the
     * 7 set here must not be lowered.
     */
    public MovingMiniBarBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        this.setChannelCount(7);
    }

    public MovingMiniBarBlockEntity(class_2338 pos, class_2680 state) {
        // The registered type comes from BlockEntities; delegation keeps the channel count setup
        // in one place.
        this(BlockEntities.MOVING_MINI_BAR.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MOVING_MINI_BAR.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // Channel start is 1-based; a start of 0 or below reads from index 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // Arrays.copyOfRange pads with zero, so channels beyond the end of the universe read as
        // off rather than failing.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, calculatedChannelStart, calculatedChannelStart + this.getChannelCount());
        // Fewer than 7 configured channels leave every value unchanged.
        if (ourValues.length < 7) {
            return;
        }

        // Runs ahead of every assignment below, so storePrev() sees the old intensity, colour, pan
        // and tilt.
        if(this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        // In the pan and tilt lines below, the byte times 360 or 270 is an int product that is
        // then divided as a float and truncated; for DMX 64 pan is (int)(23040 / 255.0F) - 180 =
        // 90 - 180 = -90.
        this.intensity = convertByteToInt(ourValues[0]);
        this.red       = convertByteToInt(ourValues[1]);
        this.green     = convertByteToInt(ourValues[2]);
        this.blue      = convertByteToInt(ourValues[3]);
        this.focus     = convertByteToInt(ourValues[4]);
        // DMX 0 gives -180, 128 gives 0 and 255 gives 180.
        this.pan       = (int) (convertByteToInt(ourValues[5]) * 360 / 255.0F) - 180;
        // DMX 0 gives -225, 128 gives -90 and 255 gives 45.
        this.tilt      = (int) (convertByteToInt(ourValues[6]) * 270 / 255.0F) - 225;
        // This second call, and method_5431 after it, come only after all seven fields are
        // written.
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Moving Mini Bar";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.MOVING_MINI_BAR.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // Needs both HANGING true and HANG_DIRECTION equal to class_2350.field_11036; any other
        // combination returns false.
        return this.method_11010().method_11654(MovingMiniBarBlock.HANGING) && this.method_11010().method_11654(MovingMiniBarBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.moving_mini_bar";
    }
}
