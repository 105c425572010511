package com.talralor.minifollow.ui.follow.control

/**
 * Settings read through FollowControlProviders.readOptions, so they may differ from one read to
 * the next. A null tuning leaves the loop's default gains in place.
 */
data class FollowControlOptions(
    val reliefTrackingEnabled: Boolean,
    val manualGimbalFramingEnabled: Boolean,
    val manualVerticalForeAftEnabled: Boolean,
    val lockSticksEnabled: Boolean,
    val manualStickDeadband: Float,
    val traceEnabled: Boolean,
    val gimbalTuning: SimplePDTuning?,
    val yawTuning: SimplePDTuning?,
    val translationTuning: SimplePDTuning?,
)
