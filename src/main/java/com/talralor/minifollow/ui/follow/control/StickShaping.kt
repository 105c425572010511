package com.talralor.minifollow.ui.follow.control

import kotlin.math.abs

// Returns the clipped stick value, or zero when manual sticks are off, invalid, locked
// or the value is inside the configured deadband.
internal fun gateStickInput(raw: Float, options: FollowControlOptions, sticksValid: Boolean): Float {
    // One enable check covers all four axes, and a lock zeroes every axis.
    if (!options.manualVerticalForeAftEnabled || !sticksValid || options.lockSticksEnabled) {
        return 0f
    }
    val clipped = raw.coerceIn(-1f, 1f)
    // A value equal to the deadband passes through unchanged.
    return if (abs(clipped) >= options.manualStickDeadband) clipped else 0f
}

/**
 * Unlike gateStickInput, this does not clip to [-1, 1]. A value exactly at the deadband is kept.
 */
internal fun applyDeadband(value: Float, deadband: Float): Float {
    if (abs(value) < deadband) {
        return 0f
    }
    return value
}
