package com.talralor.minifollow.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import app.bridge.AnalyticsTracker
import app.bridge.FollowControlFactory
import com.talralor.minifollow.R
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.ui.follow.control.FollowControlDependencies
import com.talralor.minifollow.ui.follow.control.FollowControlOptions
import com.talralor.minifollow.ui.follow.control.FollowControlProviders
import com.talralor.minifollow.ui.follow.control.FollowControlSinks
import com.talralor.minifollow.ui.follow.control.FollowControlStrings
import com.talralor.minifollow.ui.follow.control.FollowManualControlInput
import com.talralor.minifollow.ui.follow.control.SimplePDTuning
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.flow.StateFlow
import pid.CameraInfo
import pid.FollowReference

// Builds the follow control loop from Compose state and runs it.
internal suspend fun runFollowControl(
    followRuntime: FollowControlFactory,
    mode: FollowMode,
    ref: FollowReference,
    initialSnapshot: CameraInfo,
    ctx: Context,
    isFlyingState: MutableState<Boolean>,
    followModeState: MutableState<FollowMode?>,
    followStageState: MutableState<FollowStage>,
    trackedPersonFlow: StateFlow<PersonBox?>,
    videoSizeFlow: StateFlow<IntSize?>,
    layoutSizeFlow: StateFlow<IntSize>,
    trackingFpsState: State<Float>,
    tracker: PosePersonTracker,
    followManualForeAftFlow: StateFlow<Float>,
    followManualLateralFlow: StateFlow<Float>,
    followManualYawFlow: StateFlow<Float>,
    followManualVerticalFlow: StateFlow<Float>,
    manualStickDeadband: Float,
    reliefTrackingEnabled: State<Boolean>,
    manualGimbalFramingEnabled: State<Boolean>,
    manualVerticalForeAftEnabled: State<Boolean>,
    lockSticksEnabled: State<Boolean>,
    followTraceEnabled: MutableState<Boolean>,
    gimbalFollowTuning: State<SimplePDTuning?>,
    yawFollowTuning: State<SimplePDTuning?>,
    translationFollowTuning: State<SimplePDTuning?>,
    followTraceSessionId: MutableState<String?>,
    traceWriter: AnalyticsTracker,
    followReference: MutableState<FollowReference?>,
    followSnapshot: MutableState<CameraInfo?>,
    locked: MutableState<Boolean>,
    followError: MutableState<String?>,
) {
    // Strings are resolved once, when the loop is built; a configuration change during the run
    // does not update them.
    val strings = FollowControlStrings(
        holdControlsTitle = ctx.getString(R.string.follow_hold_error_title),
        startRefused = ctx.getString(R.string.follow_start_refused),
        startedToast = ctx.getString(R.string.follow_toast_started),
    )

    // Each provider is a lambda that reads its state on every call, so the loop sees current
    // Compose values, not values frozen at start. manualStickDeadband and the tracker object are
    // the exceptions: the deadband is a plain Float fixed for the whole run. readManualInput and
    // readOptions build a fresh object on each read. traceEnabled is fed from the trace
    // toggle. ensureTraceSession keeps the current session id when one is set. Only when it is
    // null does it ask traceWriter for a new one, handing over the state holder together with
    // target, mode and reference label. The sinks are the loop's only path back into UI state:
    // mode, stage, error, reference, snapshot and lock each write one MutableState. run()
    // suspends, so this function returns only when the loop ends, and cancelling the caller's
    // coroutine cancels the loop.
    followRuntime.createFollowControlLoop(
        mode,
        ref,
        initialSnapshot,
        FollowControlDependencies(
            strings = strings,
            providers = FollowControlProviders(
                isFlying = {
                    isFlyingState.value
                },
                currentMode = {
                    followModeState.value
                },
                currentStage = {
                    followStageState.value
                },
                readPerson = {
                    trackedPersonFlow.value
                },
                readVideoSize = {
                    videoSizeFlow.value
                },
                readLayoutSize = {
                    layoutSizeFlow.value
                },
                readTrackingFps = {
                    trackingFpsState.value
                },
                readTrackerTelemetry = {
                    tracker.telemetrySnapshot()
                },
                readManualInput = {
                    FollowManualControlInput(
                        followManualForeAftFlow.value,
                        followManualLateralFlow.value,
                        followManualYawFlow.value,
                        followManualVerticalFlow.value,
                    )
                },
                readOptions = {
                    FollowControlOptions(
                        reliefTrackingEnabled = reliefTrackingEnabled.value,
                        manualGimbalFramingEnabled = manualGimbalFramingEnabled.value,
                        manualVerticalForeAftEnabled = manualVerticalForeAftEnabled.value,
                        lockSticksEnabled = lockSticksEnabled.value,
                        manualStickDeadband = manualStickDeadband,
                        traceEnabled = followTraceEnabled.value,
                        gimbalTuning = gimbalFollowTuning.value,
                        yawTuning = yawFollowTuning.value,
                        translationTuning = translationFollowTuning.value,
                    )
                },
                readTraceSessionId = {
                    followTraceSessionId.value
                },
                ensureTraceSession = { targetId, modeName, referenceLabel ->
                    followTraceSessionId.value
                        ?: traceWriter.createTraceSessionId(
                            followTraceSessionId,
                            targetId,
                            modeName,
                            referenceLabel,
                        )
                },
            ),
            sinks = FollowControlSinks(
                setFollowMode = { nextMode ->
                    followModeState.value = nextMode
                },
                setFollowStage = { nextStage ->
                    followStageState.value = nextStage
                },
                setFollowError = { message ->
                    followError.value = message
                },
                setFollowReference = { r ->
                    followReference.value = r
                },
                setFollowSnapshot = { nextSnapshot ->
                    followSnapshot.value = nextSnapshot
                },
                setLocked = { isLocked ->
                    locked.value = isLocked
                },
            ),
        ),
    ).run()
}
