// Stand-in for the parent lighting mod's DynamicLightProvider: something that gives off a moving light a dynamic-lights bridge can follow.
package dev.imabad.theatrical.api;

import net.minecraft.core.BlockPos;

public interface DynamicLightProvider {
    /** Where the light is. */
    BlockPos getLightPos();

    /** How bright it is, 0 (off) to 15. */
    int getLightLevel();
}
