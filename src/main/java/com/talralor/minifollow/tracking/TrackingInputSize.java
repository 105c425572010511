/*
 * Holds a pixel width and height pair and is the result type of FrameScaler.computeInputSize. That
 * method fills it with even dimensions of at least 480 by 360, or exactly 480 by 360 when a
 * capture dimension is not positive. For a 1920x1080 capture the scale is max(480/1920, 360/1080)
 * = 1/3, which gives 640x360.
 */
package com.talralor.minifollow.tracking;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class TrackingInputSize {
    public final int width;
    public final int height;
    public static final int STABILITY = 0;

    public TrackingInputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int component1() {
        return width;
    }

    public final int component2() {
        return height;
    }

    /** Copy where each bit of the mask keeps the corresponding current value. */
    public static TrackingInputSize copy$default(TrackingInputSize size, int width, int height, int mask, Object unused) {
        // Example: mask 2 keeps the current height and takes the passed width.
        return size.copy((mask & 1) != 0 ? size.width : width, (mask & 2) != 0 ? size.height : height);
    }

    @NotNull
    public final TrackingInputSize copy(int width, int height) {
        return new TrackingInputSize(width, height);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrackingInputSize)) return false;
        TrackingInputSize that = (TrackingInputSize) obj;
        // Compares width first, then height; hashCode combines the same two ints with a factor of
        // 31.
        if (this.width != that.width) return false;
        return this.height == that.height;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.width);
        result = result * 31 + Integer.hashCode(this.height);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "TrackingInputSize(width=" + this.width + ", height=" + this.height + ")";
    }
}
