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
import com.talralor.minifollow.ui.follow.control.ControlState
import com.talralor.minifollow.ui.follow.control.FollowControlDependencies
import com.talralor.minifollow.ui.follow.control.FollowControlOptions
import com.talralor.minifollow.ui.follow.control.FollowControlProviders
import com.talralor.minifollow.ui.follow.control.FollowControlSinks
import com.talralor.minifollow.ui.follow.control.FollowControlStrings
import com.talralor.minifollow.ui.follow.control.FollowManualControlInput
import com.talralor.minifollow.ui.follow.control.SimplePdTuning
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
    gimbalFollowTuning: State<ControlState?>,
    yawFollowTuning: State<SimplePdTuning?>,
    translationFollowTuning: State<SimplePdTuning?>,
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
    // the exceptions: the deadband is a plain Float fixed for the whole run. manualInput and
    // manualOptions build a fresh object on each read. nerdStatsEnabled is fed from the trace
    // toggle. ensureTraceSessionId keeps the current session id when one is set. Only when it is
    // null does it ask traceWriter for a new one, handing over the state holder together with
    // target, mode and reference label. The sinks are the loop's only path back into UI state:
    // mode, stage, error, reference, snapshot and lock each write one MutableState. run()
    // suspends, so this function returns only when the loop ends, and cancelling the caller's
    // coroutine cancels the loop.
    followRuntime.createFollowControlLoop(
        mode = mode,
        ref = ref,
        initialSnapshot = initialSnapshot,
        dependencies = FollowControlDependencies(
            strings = strings,
            providers = FollowControlProviders(
                isFlying = {
                    isFlyingState.value
                },
                mode = {
                    followModeState.value
                },
                stage = {
                    followStageState.value
                },
                trackedPerson = {
                    trackedPersonFlow.value
                },
                videoSize = {
                    videoSizeFlow.value
                },
                layoutSize = {
                    layoutSizeFlow.value
                },
                trackingFps = {
                    trackingFpsState.value
                },
                trackerState = {
                    tracker.trackerState()
                },
                manualInput = {
                    FollowManualControlInput(
                        foreAft = followManualForeAftFlow.value,
                        lateral = followManualLateralFlow.value,
                        yaw = followManualYawFlow.value,
                        vertical = followManualVerticalFlow.value,
                    )
                },
                manualOptions = {
                    FollowControlOptions(
                        reliefTracking = reliefTrackingEnabled.value,
                        manualGimbalFraming = manualGimbalFramingEnabled.value,
                        manualVerticalForeAft = manualVerticalForeAftEnabled.value,
                        lockSticks = lockSticksEnabled.value,
                        manualStickDeadband = manualStickDeadband,
                        nerdStatsEnabled = followTraceEnabled.value,
                        gimbalTuning = gimbalFollowTuning.value,
                        yawTuning = yawFollowTuning.value,
                        translationTuning = translationFollowTuning.value,
                    )
                },
                traceSessionId = {
                    followTraceSessionId.value
                },
                ensureTraceSessionId = { targetId, modeName, referenceLabel ->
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
                mode = { nextMode ->
                    followModeState.value = nextMode
                },
                stage = { nextStage ->
                    followStageState.value = nextStage
                },
                error = { message ->
                    followError.value = message
                },
                reference = { r ->
                    followReference.value = r
                },
                snapshot = { nextSnapshot ->
                    followSnapshot.value = nextSnapshot
                },
                locked = { isLocked ->
                    locked.value = isLocked
                },
            ),
        ),
    ).run()
}
