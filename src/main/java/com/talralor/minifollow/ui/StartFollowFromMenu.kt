package com.talralor.minifollow.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.bridge.FlightControl
import com.talralor.minifollow.R
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import pid.CameraInfo
import pid.FollowReference

// Prepares the follow state for a new start, arms follow mode, clears the error, closes the menu and shows a toast.
internal suspend fun startFollowFromMenu(
    ctx: Context,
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
    followError: MutableState<String?>,
    followMenuOpen: MutableState<Boolean>,
) {
    // The follow state is prepared before the stage is set to Armed, so the stage only turns Armed after
    // prepareFollowStart has returned. The two trailing positional flags are both passed as true.
    prepareFollowStart(
        followManualForeAftFlow = followManualForeAftFlow,
        followManualLateralFlow = followManualLateralFlow,
        followManualYawFlow = followManualYawFlow,
        followManualVerticalFlow = followManualVerticalFlow,
        scope = scope,
        followJob = followJob,
        followMode = followMode,
        followSnapshot = followSnapshot,
        followManualGimbalFraming = followManualGimbalFraming,
        locked = locked,
        followReference = followReference,
        followStage = followStage,
        djiFlight = djiFlight,
        true,
        true,
    )
    followStage.value = FollowStage.Armed
    // Clears any message left from an earlier attempt so it isn't shown over the new start.
    followError.value = null
    // The menu closes only after every state change above has been made.
    followMenuOpen.value = false
    showToast(ctx, ctx.getString(R.string.follow_toast_waiting_person))
}
