// Stand-in for the parent lighting mod's TheatricalClient: the client's set of fixtures marked for debug drawing.
package dev.imabad.theatrical;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class TheatricalClient {
    /** Positions of fixtures whose debug view is on (toggled by a sneaking use, cleared when the block goes). */
    public static final Set<BlockPos> DEBUG_BLOCKS = new HashSet<>();

    private TheatricalClient() {}
}
