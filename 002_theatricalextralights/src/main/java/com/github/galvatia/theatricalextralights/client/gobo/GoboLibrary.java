package com.github.galvatia.theatricalextralights.client.gobo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The gobo sets a fixture can carry; a block entity names its set through HasGobo.getGoboLibrary.
 * Slot 0 is the open beam (no gobo); slots 1 to n are the set's gobos, each with a texture (art, looked up
 * by name) and a pattern of the beams it cuts out of the light.
 */
public enum GoboLibrary {
    // One row per gobo, slot 1 first: {beams in the ring, how far they lean out (degrees), 1 when a centre beam shines too}.
    MACVIP("macvip", new int[][] {{3, 6, 0}, {4, 6, 1}, {5, 8, 0}, {6, 8, 1}, {8, 10, 0}, {12, 10, 0}}),
    MINISCAN("miniscan", new int[][] {{2, 4, 0}, {3, 5, 1}, {4, 6, 0}, {6, 7, 1}, {8, 8, 0}}),
    PROSPOT("prospot", new int[][] {{3, 5, 1}, {4, 7, 0}, {5, 7, 1}, {6, 9, 0}, {7, 9, 1}, {8, 11, 0}, {10, 12, 1}}),
    SCAN("scan", new int[][] {{2, 5, 0}, {3, 6, 0}, {4, 6, 1}, {5, 8, 0}, {6, 9, 1}, {8, 10, 0}, {12, 12, 0}}),
    SpotXtreme("spotxtreme", new int[][] {{3, 4, 0}, {4, 5, 1}, {5, 6, 0}, {6, 7, 1}, {7, 8, 0}, {8, 9, 1}, {10, 10, 0}});

    /**
     * One shared empty pattern serves the open slot and every out-of-range slot.
     */
    private static final FakeVolumetricBeamPattern OPEN = new FakeVolumetricBeamPattern(List.of());

    private final String folder;
    private final List<FakeVolumetricBeamPattern> patterns = new ArrayList<>();

    GoboLibrary(String folder, int[][] gobos) {
        this.folder = folder;
        for (int[] gobo : gobos) {
            List<FakeVolumetricBeamPattern.BeamTransform> beams = new ArrayList<>();
            // The centre beam, when there is one, comes first, at full alpha and one and a half
            // times the thickness.
            if (gobo[2] == 1) {
                beams.add(new FakeVolumetricBeamPattern.BeamTransform(0, 0, 1f, 1.5f));
            }
            // Ring beams are spread evenly. For example, {4, 6, 1} gives a centre beam plus four
            // beams at 0, 90, 180 and 270 degrees, each leaning 6 degrees at 0.8 alpha. A count of
            // 0 adds none.
            for (int i = 0; i < gobo[0]; i++) {
                beams.add(new FakeVolumetricBeamPattern.BeamTransform(i * 360f / gobo[0], gobo[1], 0.8f, 1f));
            }
            patterns.add(new FakeVolumetricBeamPattern(beams));
        }
    }

    /** The gobo's texture, or null for the open slot 0 and for slots the set does not hold. */
    public ResourceLocation getTexture(int gobo) {
        // Texture and pattern share the same bounds: slot n maps to gobo_n.png and patterns.get(n
        // - 1). For example, MINISCAN holds slots 1 to 5.
        if (gobo < 1 || gobo > patterns.size()) {
            return null;
        }
        return new ResourceLocation("theatricalextralights", "textures/gobo/" + folder + "/gobo_" + gobo + ".png");
    }

    /** The beams the gobo in this slot casts; none for the open slot 0 and for slots the set does not hold. */
    public FakeVolumetricBeamPattern getPattern(int slot) {
        if (slot < 1 || slot > patterns.size()) {
            return OPEN;
        }
        return patterns.get(slot - 1);
    }
}
