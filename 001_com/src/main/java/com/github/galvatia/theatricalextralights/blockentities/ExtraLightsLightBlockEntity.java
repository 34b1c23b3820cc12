package com.github.galvatia.theatricalextralights.blockentities;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base of the mod's own DMX light block entities (the 001 water jets): a DMX consumer light whose
 * tilt the fixture may also set itself.
 */
public abstract class ExtraLightsLightBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public ExtraLightsLightBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Only the field is set: there is no range check, and nothing is marked changed or sent to
     * clients here.
     */
    public void setTilt(int tilt) {
        this.tilt = tilt;
    }
}
