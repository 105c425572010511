/*
 * Per-tick diagnostic values of the gimbal pitch follow controller, which are copied field by
 * field into the trace sample.
 */
package com.talralor.minifollow.ui.follow.control

/**
 * Nullable fields are absent when no estimate or target exists.
 */
data class GimbalFollowDebugSnapshot(
    val active: Boolean,
    val freshTelemetry: Boolean,
    val pitchEstimateDeg: Float?,
    val targetPitchDeg: Float?,
    val targetPitchRateDegPerSec: Float,
    val angleErrorDeg: Float?,
    val imageErrorNorm: Float,
    val imageErrorRateNormPerSec: Float,
    val filteredImageErrorNorm: Float,
    val filteredImageErrorRateNormPerSec: Float,
    val pitchRateDegPerSec: Float,
    val pitchAccelDegPerSec2: Float,
    val feedbackCommandDegPerSec: Float,
    val commandDegPerSec: Float,
    val commandAccelDegPerSec2: Float
)
