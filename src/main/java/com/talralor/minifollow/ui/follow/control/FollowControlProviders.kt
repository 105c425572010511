package com.talralor.minifollow.ui.follow.control

import androidx.compose.ui.unit.IntSize
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage

/**
 * Every field is a function, so each call returns the value at that moment rather than one
 * captured at construction. currentMode, readPerson, readVideoSize, readTrackerTelemetry and
 * readTraceSessionId may return null.
 */
data class FollowControlProviders(
    val isFlying: () -> Boolean,
    val currentMode: () -> FollowMode?,
    val currentStage: () -> FollowStage,
    val readPerson: () -> PersonBox?,
    val readVideoSize: () -> IntSize?,
    val readLayoutSize: () -> IntSize,
    val readTrackingFps: () -> Float,
    val readTrackerTelemetry: () -> PosePersonTracker.TrackerTelemetry?,
    val readManualInput: () -> FollowManualControlInput,
    val readOptions: () -> FollowControlOptions,
    val readTraceSessionId: () -> String?,
    val ensureTraceSession: (targetId: String, modeName: String, referenceLabel: String) -> String,
)
