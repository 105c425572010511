package com.talralor.minifollow.ui.follow.control

import com.talralor.minifollow.ui.model.FollowMode
import kotlin.math.abs

// Helpers for the terrain follow distance hold and the move-stick activity check.

// Bounds for accepting a value as a real depth reading (meters).
private const val minGroundDistanceMeters = 0.15f
private const val maxGroundDistanceMeters = 5.0f

// An axis counts as "moving" when |stick| is above this deadband.
internal const val idleThreshold = 0.03f
/**
 * The move stick needs more than 0.18 to count as moving. The manual fallback needs only more than
 * 0.03.
 */
internal const val activeThreshold = 0.18f

// Error / output clamps and the filter parameters for the distance hold.
internal const val maxError = 3.0f
internal const val maxRate = 2.0f
internal const val smoothingAlpha = 0.22f
internal const val settleThreshold = 0.12f

// True when the depth value looks like a plausible subject reading.
internal fun isValidSample(value: Float?): Boolean =
    value != null &&
        abs(value) <= Float.MAX_VALUE &&
        value > minGroundDistanceMeters &&
        value < maxGroundDistanceMeters

// Latches a valid sample as the base distance with reset filters; otherwise keeps the base
// distance and marks the sensor as missing.
internal fun onSample(previous: TerrainFollowState, distanceMeters: Float?): TerrainFollowState {
    // Every valid sample replaces the base distance here, unlike updateState, which latches only
    // the first one.
    if (isValidSample(distanceMeters)) {
        return TerrainFollowState(distanceMeters, 0f, 0f, false, false)
    }
    // An invalid sample keeps the old base, so the hold resumes against it once readings return.
    return previous.copy(
        errorFilteredMeters = 0f, errorForPidMeters = 0f, active = false, sensorMissing = true
    )
}

// Whether the resolved move stick counts as commanded motion this tick.
internal fun isMoving(mode: FollowMode, hasMoveStick: Boolean, move: Float, manual: Float): Boolean =
    when (mode) {
        // In Full mode without a move stick, the manual value is used with the lower idle
        // threshold.
        FollowMode.Full -> if (hasMoveStick) abs(move) > activeThreshold else abs(manual) > idleThreshold
        FollowMode.Static -> abs(move) > activeThreshold
        else -> false
    }

// Advances follow-distance state for one tick from the current depth sample.
internal fun updateState(previous: TerrainFollowState, enabled: Boolean, sample: Float?): TerrainFollowState {
    // Disabling drops the base distance, so re-enabling latches a fresh one.
    if (!enabled) return TerrainFollowState(null, 0f, 0f, false, false)
    if (!isValidSample(sample)) {
        return previous.copy(
            errorFilteredMeters = 0f, errorForPidMeters = 0f, active = false, sensorMissing = true
        )
    }
    val depth = sample as Float
    val target = previous.baseGroundDistanceMeters
    if (target == null) {
        // First valid sample while enabled: latch it as the base distance.
        return TerrainFollowState(depth, 0f, 0f, false, false)
    }
    // A positive error means the reading is shorter than the base. With base 2.0 and depth 1.5 the
    // error is 0.5, and the first tick filters it to 0.11.
    val error = (target - depth).coerceIn(-maxError, maxError)
    val filtered = previous.errorFilteredMeters + (error - previous.errorFilteredMeters) * smoothingAlpha
    // Only the output is clamped; the stored filtered error keeps converging. For the example, the
    // second tick gives 0.1958, which exceeds 0.12 and sets active.
    val clamped = filtered.coerceIn(-maxRate, maxRate)
    return TerrainFollowState(target, filtered, clamped, abs(clamped) > settleThreshold, false)
}
