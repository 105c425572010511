package com.talralor.minifollow.tracking

/**
 * lastMeasurementAtMs is the nowMs passed to trackBox for the measurement that produced box.
 */
data class TrackedPersonBox(
    val box: PersonBox, // Bounds in frame pixels
    val lastMeasurementAtMs: Long,
)
