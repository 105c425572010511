/*
 * Raises a value's magnitude to a bounded exponent while keeping its sign, and declares several
 * float constants.
 */
package com.talralor.minifollow.ui.follow.control;

import kotlin.ranges.RangesKt;

public final class SignedPower {

    public static final float overshootFactor = 1.2f;
    public static final float minRate = 0.0f;
    public static final float maxRate = 80.0f;
    public static final float gainScale = 5.0f;
    public static final float yawGain = 1.0f;
    public static final float verticalGain = 1.0f;
    public static final float pitchGain = 1.0f;

    public static final float signedPow(float value, float exponent) {
        // Non-finite inputs (infinite or NaN) yield zero
        if (Math.abs(value) <= Float.MAX_VALUE) {
            float magnitude = Math.abs(value);
            // Zero returns early, and since -0.0f == 0.0f this also covers negative zero, so the
            // result is never a signed zero.
            if (magnitude == 0.0f) {
                return 0.0f;
            }
            // The exponent is held within 0.25 to 2, so value -0.5 with exponent 3 uses 2 and
            // returns -(0.5²) = -0.25.
            float clampedExponent = RangesKt.coerceIn(exponent, 0.25f, 2.0f);
            float shaped = (float) Math.pow(magnitude, clampedExponent);
            return value < 0.0f ? -shaped : shaped;
        }
        return 0.0f;
    }
}
