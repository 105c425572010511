package com.talralor.minifollow.tracking;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Sizes the tracking input frames and derives step thresholds from a base value.
 */
@StabilityInferred(parameters = 1)
public final class FrameScaler {
    public static final int MIN_WIDTH = 480;
    public static final int MIN_HEIGHT = 360;
    /**
     * 50,000,000 ns is 50 ms, i.e. 20 frames per second.
     */
    public static final long FRAME_INTERVAL_NANOS = 50_000_000L;

    /** Base value from which the step thresholds are derived. */
    public final float getBaseThreshold() {
        // With 20, the steps are 10, 5, 7, 9 and 4.
        return 20.0F;
    }

    /** 50% */
    public final float getHalfStep() {
        return getBaseThreshold() * 0.5F;
    }

    /** 25% */
    public final float getQuarterStep() {
        return getBaseThreshold() * 0.25F;
    }

    /** 35% */
    public final float getThirtyFivePercentStep() {
        return getBaseThreshold() * 0.35F;
    }

    /** 45% */
    public final float getFortyFivePercentStep() {
        return getBaseThreshold() * 0.45F;
    }

    /** 20% */
    public final float getSmallStep() {
        return getBaseThreshold() * 0.2F;
    }

    /** Rounds down to an even value, at least 2. */
    public final int makeEven(int value) {
        // Clearing bit 0 rounds down to even: 7 gives 6; 1 and below give 2.
        return RangesKt.coerceAtLeast(value & ~1, 2);
    }

    public final int frameBufferSize(int width, int height) {
        // 1.5 per pixel, integer division; 480 x 360 gives 259200.
        return width * height * 3 / 2;
    }

    /** Scales the capture size, keeping its aspect ratio, so that it just covers MIN_WIDTH x MIN_HEIGHT. */
    @NotNull
    public final TrackingInputSize computeInputSize(int captureWidth, int captureHeight) {
        // Non-positive sizes fall back to the minimum frame.
        if (captureWidth <= 0 || captureHeight <= 0) {
            return new TrackingInputSize(MIN_WIDTH, MIN_HEIGHT);
        } else {
            // The larger ratio makes both sides reach the minimum; 1920x1080 gives scale 1/3, then
            // 640x360.
            float scaleFactor = Math.max((float) MIN_WIDTH / (float) captureWidth, (float) MIN_HEIGHT / (float) captureHeight);
            return new TrackingInputSize(RangesKt.coerceAtLeast(makeEven(MathKt.roundToInt((float) captureWidth * scaleFactor)), MIN_WIDTH), RangesKt.coerceAtLeast(makeEven(MathKt.roundToInt((float) captureHeight * scaleFactor)), MIN_HEIGHT));
        }
    }

    @NotNull
    public static final FrameScaler instance = new FrameScaler();

    public static final int STABILITY = 0;
}
