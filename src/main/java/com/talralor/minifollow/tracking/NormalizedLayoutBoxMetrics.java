/*
 * Holds a box in normalized units: horizontal centre, vertical centre and height.
 * TrackingGeometry.toLayoutMetrics returns it after mapping a PersonBox into a view-sized viewport
 * centred on the capture. The three fields are final and set once in the constructor, so copy and
 * copy$default build new instances rather than changing this one. equals and hashCode compare all
 * three floats, so instances work as value keys.
 */
package com.talralor.minifollow.tracking;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class NormalizedLayoutBoxMetrics {
    public final float centerXNorm;
    public final float centerYNorm;
    public final float heightNorm;
    public static final int STABILITY = 0;

    public NormalizedLayoutBoxMetrics(float centerXNorm, float centerYNorm, float heightNorm) {
        this.centerXNorm = centerXNorm;
        this.centerYNorm = centerYNorm;
        this.heightNorm = heightNorm;
    }

    /** Horizontal centre of the box. */
    public final float getCenterXNorm() {
        return centerXNorm;
    }

    /** Vertical centre of the box. */
    public final float getCenterYNorm() {
        return centerYNorm;
    }

    /** Box height. */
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

    /** Copy where each bit of the mask keeps the corresponding current value. */
    public static NormalizedLayoutBoxMetrics copy$default(NormalizedLayoutBoxMetrics metrics, float centerXNorm, float centerYNorm, float heightNorm, int mask, Object unused) {
        // Example: mask 6 (bits 2 and 4) keeps this box's centerYNorm and heightNorm and takes
        // only the passed centerXNorm; the trailing Object argument is never read.
        return metrics.copy((mask & 1) != 0 ? metrics.centerXNorm : centerXNorm, (mask & 2) != 0 ? metrics.centerYNorm : centerYNorm, (mask & 4) != 0 ? metrics.heightNorm : heightNorm);
    }

    @NotNull
    public final NormalizedLayoutBoxMetrics copy(float centerXNorm, float centerYNorm, float heightNorm) {
        return new NormalizedLayoutBoxMetrics(centerXNorm, centerYNorm, heightNorm);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NormalizedLayoutBoxMetrics)) return false;
        NormalizedLayoutBoxMetrics that = (NormalizedLayoutBoxMetrics) obj;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equality consistent with hashCode, since that hashes the same bit patterns.
        if (Float.compare(this.centerXNorm, that.centerXNorm) != 0) return false;
        if (Float.compare(this.centerYNorm, that.centerYNorm) != 0) return false;
        return Float.compare(this.heightNorm, that.heightNorm) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with a multiply-by-31 chain in field order; int overflow
        // simply wraps.
        int result = Float.hashCode(this.centerXNorm);
        result = result * 31 + Float.hashCode(this.centerYNorm);
        result = result * 31 + Float.hashCode(this.heightNorm);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "NormalizedLayoutBoxMetrics(centerXNorm=" + this.centerXNorm + ", centerYNorm=" + this.centerYNorm + ", heightNorm=" + this.heightNorm + ")";
    }
}
