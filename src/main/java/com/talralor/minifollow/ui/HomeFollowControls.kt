/*
 * Shows the follow button, its menu and a status line, and runs the follow loop. All state is held
 * in remembered MutableStates and StateFlows that this composable and runFollowControl share, so
 * the running loop sees later frames, sticks and option changes without being restarted. A start,
 * from the menu or from a diagnostic action, runs startFollowFromMenu and then records the mode.
 * The ready effect launches the loop once the stage is Armed and a frame is tracked. A stop
 * cancels that job and returns the stage to Idle. A polling effect keeps the stick flows and the
 * flying flag current for the loop.
 */
package com.talralor.minifollow.ui

import android.os.SystemClock
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import app.bridge.LocalAppGraph
import com.talralor.minifollow.R
import com.talralor.minifollow.diagnostics.FollowDiagnosticAction
import com.talralor.minifollow.dji.DjiBridge
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.tracking.TrackerFrameSample
import com.talralor.minifollow.ui.follow.control.SimplePDTuning
import com.talralor.minifollow.ui.follow.control.idleThreshold
import com.talralor.minifollow.ui.follow.control.toPackedSize
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pid.CameraInfo
import pid.FollowReference
import pid.buildSample
import pid.toPidFeedback
import pid.toPidTarget

/**
 * The follow button and its menu dialog (start in a FollowMode, the loop's options, stop), with the
 * follow stage, lock and error under it. Starting arms; once the tracked person ([trackedFrame],
 * in frame pixels) is there, runFollowControl runs in followJob with that person as reference.
 * The manual sticks are the remote's, as DjiBridge reads them: the screen has no sticks of its own.
 * [followActions] are the diagnostic links' follow actions (a mode starts, Stop stops).
 */
@Composable
internal fun HomeFollowControls(
    tracker: PosePersonTracker,
    trackedFrame: TrackerFrameSample?,
    layoutSize: IntSize,
    followTraceEnabled: MutableState<Boolean>,
    followTraceSessionId: MutableState<String?>,
    followActions: ReceiveChannel<FollowDiagnosticAction>,
) {
    val ctx = LocalContext.current
    val graph = LocalAppGraph.current
    val scope = rememberCoroutineScope()
    // Non-null while a loop coroutine is held; the ready check needs it null, so no second loop is
    // launched over a held one, and stop clears it so that a later start can launch again.
    val followJob = remember { mutableStateOf<Job?>(null) }
    // Null until a start has finished, which keeps ready false; the loop receives it as
    // followModeState.
    val followMode = remember { mutableStateOf<FollowMode?>(null) }
    val followStage = remember { mutableStateOf(FollowStage.Idle) }
    // Not read here: this and followReference are handed to both startFollowFromMenu and
    // runFollowControl.
    val followSnapshot = remember { mutableStateOf<CameraInfo?>(null) }
    val followReference = remember { mutableStateOf<FollowReference?>(null) }
    // Its change to true raises the started toast and adds the locked label to the status line.
    val locked = remember { mutableStateOf(false) }
    val followError = remember { mutableStateOf<String?>(null) }
    val followMenuOpen = remember { mutableStateOf(false) }
    // Written only by the polling effect below and read by the loop as isFlyingState.
    val isFlying = remember { mutableStateOf(false) }
    // These four options are toggled by the menu's checkboxes and read live by the loop as its
    // enable flags.
    val reliefTracking = remember { mutableStateOf(false) }
    val manualGimbalFraming = remember { mutableStateOf(false) }
    val manualVerticalForeAft = remember { mutableStateOf(false) }
    val lockSticks = remember { mutableStateOf(false) }
    // Null tunings: the loop's defaults.
    val defaultTuning = remember { mutableStateOf<SimplePDTuning?>(null) }
    // Fore-aft, lateral, yaw, vertical.
    val sticks = remember { List(4) { MutableStateFlow(0f) } }
    // Mirrors of the composition's inputs: the loop gets these flows rather than plain values, so
    // it follows each new frame and size.
    val personFlow = remember { MutableStateFlow<PersonBox?>(null) }
    val videoSizeFlow = remember { MutableStateFlow<IntSize?>(null) }
    val layoutSizeFlow = remember { MutableStateFlow(IntSize.Zero) }
    // Sets the time step of the first sample below and is passed to the loop.
    val fps = tracker.fps.collectAsState()
    // Runs after each successful composition. A null trackedFrame sets both the person and the
    // video size to null, while the layout size is always copied.
    SideEffect {
        personFlow.value = trackedFrame?.person
        videoSizeFlow.value = trackedFrame?.let { IntSize(it.frameWidth, it.frameHeight) }
        layoutSizeFlow.value = layoutSize
    }
    // The remote's sticks and the flying flag, read at the loop's 20 Hz.
    LaunchedEffect(Unit) {
        // Ends only when the composable leaves composition and the effect is cancelled at its
        // delay.
        while (true) {
            // Value i goes to sticks[i], so readRemoteSticks must give its values in the same
            // order as the four flows.
            DjiBridge.readRemoteSticks().forEachIndexed { i, value -> sticks[i].value = value }
            isFlying.value = graph.djiFacadeRef.status.isFlying()
            delay(50L)
        }
    }

    // Launched so that the suspending startFollowFromMenu can run from a click or from a channel
    // action. The mode is set only after that call returns, so the ready check cannot launch a
    // loop before the start has finished.
    val start: (FollowMode) -> Unit = { mode ->
        scope.launch {
            startFollowFromMenu(
                ctx, sticks[0], sticks[1], sticks[2], sticks[3], scope, followJob, followMode, followSnapshot,
                manualGimbalFraming, locked, followReference, followStage, graph.djiFacadeRef.flightControl,
                followError, followMenuOpen,
            )
            followMode.value = mode
        }
    }
    // Leaves followMode, locked and followError as they are. Only the job, the stage and the menu
    // are reset.
    val stop = {
        followJob.value?.cancel()
        followJob.value = null
        followStage.value = FollowStage.Idle
        followMenuOpen.value = false
    }
    // Reads the channel in order for the composable's life. let(start) returns Unit, so stop runs
    // only when the action's mode is null.
    LaunchedEffect(followActions) { for (action in followActions) action.mode?.let(start) ?: stop() }

    // Armed with a tracked person and no loop yet: that person becomes the reference.
    val mode = followMode.value
    val ready = followStage.value == FollowStage.Armed && followJob.value == null && mode != null && trackedFrame != null
    // Keyed on the frame too, so while armed each new frame reruns the effect. If buildSample
    // returns null, nothing is launched and the next frame tries again.
    LaunchedEffect(ready, trackedFrame) {
        if (!ready || mode == null || trackedFrame == null) return@LaunchedEffect
        // The time step is 1/fps with fps floored at 1: 25 fps gives 0.04 s, and 0 fps gives 1 s.
        // The timestamp is in whole seconds by integer division, so 12 345 ms gives 12.
        val s = buildSample(
            trackedFrame.person, layoutSize.toPackedSize(), IntSize(trackedFrame.frameWidth, trackedFrame.frameHeight).toPackedSize(),
            1f / fps.value.coerceAtLeast(1f), SystemClock.elapsedRealtime() / 1000L,
        ) ?: return@LaunchedEffect
        // Launched in the composable's scope and not the effect's, so the loop outlives the
        // effect's restarts on new frames. Storing the job makes ready false.
        followJob.value = scope.launch {
            // The target and the initial feedback come from the same sample. One defaultTuning
            // state serves the gimbal, yaw and translation tunings.
            runFollowControl(
                followRuntime = graph.followRuntime, mode = mode, ref = s.toPidTarget(), initialSnapshot = s.toPidFeedback(),
                ctx = ctx, isFlyingState = isFlying, followModeState = followMode, followStageState = followStage,
                trackedPersonFlow = personFlow, videoSizeFlow = videoSizeFlow, layoutSizeFlow = layoutSizeFlow,
                trackingFpsState = fps, tracker = tracker,
                followManualForeAftFlow = sticks[0], followManualLateralFlow = sticks[1],
                followManualYawFlow = sticks[2], followManualVerticalFlow = sticks[3], manualStickDeadband = idleThreshold,
                reliefTrackingEnabled = reliefTracking, manualGimbalFramingEnabled = manualGimbalFraming,
                manualVerticalForeAftEnabled = manualVerticalForeAft, lockSticksEnabled = lockSticks,
                followTraceEnabled = followTraceEnabled, gimbalFollowTuning = defaultTuning, yawFollowTuning = defaultTuning,
                translationFollowTuning = defaultTuning, followTraceSessionId = followTraceSessionId,
                traceWriter = graph.traceWriter, followReference = followReference, followSnapshot = followSnapshot,
                locked = locked, followError = followError,
            )
        }
    }
    // Keyed on the message, so each new text toasts once. The same text set again shows no second
    // toast.
    LaunchedEffect(followError.value) { followError.value?.let { showToast(ctx, it) } }
    // Toasts only when locked turns true, and not when it turns false.
    LaunchedEffect(locked.value) { if (locked.value) showToast(ctx, ctx.getString(R.string.follow_toast_started)) }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = { followMenuOpen.value = true }, content = DialogButtons.directionsRunIcon)
        // Each label is present only while its condition holds. Following and locked together give
        // both labels joined by " · ", and the error text is appended as it is.
        val status = listOfNotNull(
            stringResource(R.string.follow_toast_waiting_person).takeIf { followStage.value == FollowStage.Armed },
            stringResource(R.string.follow_following).takeIf { followStage.value == FollowStage.Following },
            stringResource(R.string.follow_locked).takeIf { locked.value },
            followError.value,
        )
        if (status.isNotEmpty()) {
            Text(status.joinToString(" · "), color = Color.White, style = MaterialTheme.typography.labelMedium)
        }
    }
    if (followMenuOpen.value) {
        AlertDialog(
            onDismissRequest = { followMenuOpen.value = false },
            title = HomeScreenComposableSingletons.semiboldTextContent,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Every mode except Full gets the static label.
                    FollowMode.entries.forEach { m ->
                        val label = if (m == FollowMode.Full) R.string.follow_mode_full else R.string.follow_mode_static
                        TextButton(onClick = { start(m) }) { Text(stringResource(label)) }
                    }
                    // Pairs of a label resource and the MutableState that its row toggles. The
                    // trace toggle is the same state that HomeScreen passed in.
                    listOf(
                        R.string.follow_relief_tracking to reliefTracking, R.string.follow_manual_gimbal_framing to manualGimbalFraming,
                        R.string.follow_manual_vertical_fore_aft to manualVerticalForeAft, R.string.follow_lock_sticks to lockSticks,
                        R.string.follow_trace to followTraceEnabled,
                    ).forEach { (label, option) ->
                        Row(Modifier.toggleable(option.value) { option.value = it }, verticalAlignment = Alignment.CenterVertically) {
                            // onCheckedChange is null, so clicks are handled by the row's
                            // toggleable and the whole row is the touch target.
                            Checkbox(checked = option.value, onCheckedChange = null)
                            Text(stringResource(label))
                        }
                    }
                }
            },
            confirmButton = { OutlinedButton(onClick = stop, content = DialogButtons.outlinedTextButtonLabel) },
            dismissButton = { TextButton(onClick = { followMenuOpen.value = false }, content = DialogButtons.trailingTextButtonLabel) },
        )
    }
}
