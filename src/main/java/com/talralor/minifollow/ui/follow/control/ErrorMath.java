/*
 * Computes a bounded ratio error between a measured and a desired value.
 */
package com.talralor.minifollow.ui.follow.control;

import kotlin.ranges.RangesKt;

public final class ErrorMath {

    public static final float minMagnitude = 0.05f;
    public static final float maxError = 2.0f;

    public static final float relativeError(float measured, float desired) {
        // Non-finite inputs (infinite or NaN) yield no error
        if (Math.abs(measured) <= Float.MAX_VALUE && Math.abs(desired) <= Float.MAX_VALUE) {
            // Both values are floored at 0.05, so a desired value of 0 divides by 0.05; measured
            // 0.5 and desired 0.1 give 5 - 1 = 4, which the next step clamps to 2.
            float raw = RangesKt.coerceAtLeast(measured, minMagnitude) / RangesKt.coerceAtLeast(desired, minMagnitude) - 1.0f;
            return RangesKt.coerceIn(raw, -maxError, maxError);
        }
        return 0.0f;
    }
}
