package com.github.galvatia.theatricalextralights.client.gobo;

import java.util.List;

/**
 * The thin beams a gobo cuts out of a light, each given as a turn from the beam axis; renderers draw
 * one flat beam per entry to fake the look of a volumetric gobo beam.
 */
public class FakeVolumetricBeamPattern {
    /**
     * One beam: panDeg turns it about the beam axis, tiltDeg leans it out from the axis (scaled by zoom),
     * alphaMult and thicknessMult scale the light's alpha and the beam's thickness.
     */
    public record BeamTransform(float panDeg, float tiltDeg, float alphaMult, float thicknessMult) {}

    private final List<BeamTransform> transforms;

    public FakeVolumetricBeamPattern(List<BeamTransform> transforms) {
        // Keeps an unmodifiable copy, so later changes to the caller's list never reach the
        // pattern. A null list or a null entry throws.
        this.transforms = List.copyOf(transforms);
    }

    public List<BeamTransform> getTransforms() {
        return transforms;
    }
}
