// Stand-in for the parent lighting mod's Fixture: a fixture kind's models, pivots, beam geometry and DMX personalities.
package dev.imabad.theatrical.api;

import java.util.List;

import dev.imabad.theatrical.api.dmx.DMXPersonality;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fixture {
    /** The registry fixtures are registered in. */
    public static final ResourceKey<Registry<Fixture>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(new ResourceLocation("theatrical", "fixtures"));

    /** Model of the tilting head. */
    public abstract ResourceLocation getTiltModel();

    /** Model of the panning yoke. */
    public abstract ResourceLocation getPanModel();

    /** Model of the part that does not move. */
    public abstract ResourceLocation getStaticModel();

    /** Tilt pivot in block units {x, y, z}. */
    public abstract float[] getTiltRotationPosition();

    /** Pan pivot in block units {x, y, z}. */
    public abstract float[] getPanRotationPosition();

    /** Where the beam leaves the head, in block units {x, y, z}. */
    public abstract float[] getBeamStartPosition();

    public abstract float getDefaultRotation();

    /** Width of the beam at the lens, in blocks; 0 means the fixture draws no plain beam. */
    public abstract float getBeamWidth();

    public abstract float getRayTraceRotation();

    public abstract HangType getHangType();

    /** Offset {x, y, z} that seats the fixture on the support it hangs from. */
    public abstract float[] getTransforms(BlockState fixtureBlockState, BlockState supportBlockState);

    public abstract List<DMXPersonality> getDMXPersonalities();

    public boolean invertPan() {
        return false;
    }

    public boolean invertTilt() {
        return false;
    }

    /** How far the fixture lights its surroundings; 0 means it lights nothing. */
    public double getLightRadius() {
        return 0;
    }
}
