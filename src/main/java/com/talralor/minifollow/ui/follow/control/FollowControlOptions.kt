package com.talralor.minifollow.ui.follow.control

/**
 * Settings read through FollowControlProviders.readOptions, so they may differ from one read to
 * the next.
 */
data class FollowControlOptions(
    val reliefTrackingEnabled: Boolean,
    val manualGimbalFramingEnabled: Boolean,
    val manualVerticalForeAftEnabled: Boolean,
    val lockSticksEnabled: Boolean,
    val manualStickDeadband: Float,
    val traceEnabled: Boolean,
    val gimbalTuning: ControlState,
    val yawTuning: SimplePdTuning,
    val translationTuning: SimplePdTuning,
)
