package com.talralor.minifollow.ui

import androidx.compose.runtime.MutableState
import app.bridge.FlightControl
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.StateFlow
import pid.CameraInfo
import pid.FollowReference

// Prepares the follow state for a new start. stopPreviousFollow cancels the running follow job and
// waits for it (its loop stops the sticks and disables the virtual stick on exit), then releases
// the virtual stick in case nothing held it through a loop. clearFollowState drops what the
// previous run left: mode, reference, snapshot and lock, manual gimbal framing and the stage.
internal suspend fun prepareFollowStart(
    followManualForeAftFlow: StateFlow<Float>,
    followManualLateralFlow: StateFlow<Float>,
    followManualYawFlow: StateFlow<Float>,
    followManualVerticalFlow: StateFlow<Float>,
    scope: CoroutineScope,
    followJob: MutableState<Job?>,
    followMode: MutableState<FollowMode?>,
    followSnapshot: MutableState<CameraInfo?>,
    followManualGimbalFraming: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    followReference: MutableState<FollowReference?>,
    followStage: MutableState<FollowStage>,
    djiFlight: FlightControl,
    stopPreviousFollow: Boolean,
    clearFollowState: Boolean,
) {
    if (stopPreviousFollow) {
        followJob.value?.cancelAndJoin()
        followJob.value = null
        djiFlight.disableVirtualStick { _, _ -> }
    }
    if (clearFollowState) {
        followMode.value = null
        followReference.value = null
        followSnapshot.value = null
        locked.value = false
        followManualGimbalFraming.value = false
        followStage.value = FollowStage.Idle
    }
}
