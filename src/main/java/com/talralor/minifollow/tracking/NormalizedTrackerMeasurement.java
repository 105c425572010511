/*
 * Holds where the tracked box sits in the analysed frame, as built by
 * TrackingGeometry.toTrackerMeasurement. centerXNorm and centerYNorm are offsets from the frame
 * centre in half-width and half-height units, clamped to [-1.5, 1.5], and heightNorm is box height
 * divided by frame height, with no clamp. For a 640x480 frame, a centre at x 480 gives (480 - 320)
 * / 320 = 0.5, and a 240-pixel-high box gives 0.5. The fields are final, and the copy methods
 * return new objects.
 */
package com.talralor.minifollow.tracking;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Position et taille du suivi normalisees par rapport a l'image analysee.
 */
@StabilityInferred(parameters = 1)
public final class NormalizedTrackerMeasurement {
    public final float centerXNorm;
    public final float centerYNorm;
    public final float heightNorm;
    public static final int STABILITY = 0;

    public NormalizedTrackerMeasurement(float centerXNorm, float centerYNorm, float heightNorm) {
        this.centerXNorm = centerXNorm;
        this.centerYNorm = centerYNorm;
        this.heightNorm = heightNorm;
    }

    public final float getCenterXNorm() {
        return centerXNorm;
    }

    public final float getCenterYNorm() {
        return centerYNorm;
    }

    public final float getHeightNorm() {
        return heightNorm;
    }

    public final float component1() {
        return centerXNorm;
    }

    public final float component2() {
        return centerYNorm;
    }

    public final float component3() {
        return heightNorm;
    }

    /** Copie ou chaque bit du masque garde la valeur courante correspondante. */
    public static NormalizedTrackerMeasurement copy$default(NormalizedTrackerMeasurement measurement, float centerXNorm, float centerYNorm, float heightNorm, int mask, Object unused) {
        // Example: mask 1 keeps the current centerXNorm and takes the passed centerYNorm and
        // heightNorm; mask 0 takes all three arguments.
        return measurement.copy((mask & 1) != 0 ? measurement.centerXNorm : centerXNorm, (mask & 2) != 0 ? measurement.centerYNorm : centerYNorm, (mask & 4) != 0 ? measurement.heightNorm : heightNorm);
    }

    @NotNull
    public final NormalizedTrackerMeasurement copy(float centerXNorm, float centerYNorm, float heightNorm) {
        return new NormalizedTrackerMeasurement(centerXNorm, centerYNorm, heightNorm);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NormalizedTrackerMeasurement)) return false;
        NormalizedTrackerMeasurement that = (NormalizedTrackerMeasurement) obj;
        // Float.compare treats NaN as equal to itself and separates 0.0f from -0.0f, matching the
        // bit-based Float.hashCode used below.
        if (Float.compare(this.centerXNorm, that.centerXNorm) != 0) return false;
        if (Float.compare(this.centerYNorm, that.centerYNorm) != 0) return false;
        return Float.compare(this.heightNorm, that.heightNorm) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with a factor of 31 in field order, so reordering these lines
        // changes every hash.
        int result = Float.hashCode(this.centerXNorm);
        result = result * 31 + Float.hashCode(this.centerYNorm);
        result = result * 31 + Float.hashCode(this.heightNorm);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "NormalizedTrackerMeasurement(centerXNorm=" + this.centerXNorm + ", centerYNorm=" + this.centerYNorm + ", heightNorm=" + this.heightNorm + ")";
    }
}
