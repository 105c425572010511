package com.talralor.minifollow.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.bridge.LocalAppGraph
import app.diagnostics.DiagnosticCommand
import app.overlay.TrackerOverlay
import camera.preview.DjiVideoPreview
import com.talralor.minifollow.diagnostics.FollowDiagnosticAction
import com.talralor.minifollow.licensing.LicenseDeepLink
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.tracking.VideoViewport
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow

/**
 * The home screen: the drone's live view filling the screen with the tracker overlay on it, the
 * connection status line on top and the control row at the bottom. Every service comes from
 * LocalAppGraph. onUiReady runs once after the first composition; onUserInteracted on each touch.
 */
@Composable
internal fun HomeScreen(
    licenseFlow: StateFlow<LicenseDeepLink?>,
    diagnosticFlow: StateFlow<DiagnosticCommand?>,
    onUiReady: () -> Unit,
    onUserInteracted: () -> Unit,
) {
    val facade = LocalAppGraph.current.djiFacadeRef
    val camera = facade.camera
    val tracker = remember { PosePersonTracker() }
    val personFrame by tracker.personFrames.collectAsState()
    var previewSize by remember { mutableStateOf(IntSize.Zero) }
    var tracking by remember { mutableStateOf(false) }
    var statusLine by remember { mutableStateOf("") }
    val latestOnUserInteracted by rememberUpdatedState(onUserInteracted)

    // Disposed in reverse order: the camera is released before the tracker stops.
    DisposableEffect(tracker) { TrackerStopEffect(tracker) }
    DisposableEffect(camera) { CameraStopEffect(camera) }
    // Follows the aircraft's connection while the screen is shown.
    DisposableEffect(facade) {
        facade.onConnected()
        onDispose { facade.onDisconnected() }
    }

    // The trace toggle and session the follow loop traces with; diagnostic links drive them too.
    val followTraceEnabled = remember { mutableStateOf(false) }
    val followTraceSessionId = remember { mutableStateOf<String?>(null) }
    // Diagnostic follow actions, handed to the follow controls in order.
    val followActions = remember { Channel<FollowDiagnosticAction>(Channel.UNLIMITED) }
    DiagnosticCommandEffect(
        diagnosticFlow, followTraceEnabled, followTraceSessionId,
        readPerson = { personFrame?.person }, readVideoSize = { personFrame?.let { IntSize(it.frameWidth, it.frameHeight) } },
        readLayoutSize = { previewSize }, readTrackerTelemetry = tracker::telemetrySnapshot, onFollowAction = { followActions.trySend(it) },
    )

    LaunchedEffect(Unit) { onUiReady() }

    // The link state changes outside Compose (USB, SDK registration, product), so it is read
    // twice a second.
    LaunchedEffect(facade) {
        while (true) {
            statusLine = listOf(facade.statusText(), facade.deviceName, "SDK ${facade.sdkVersion()}")
                .filter { it.isNotBlank() }
                .joinToString(" | ")
            delay(500L)
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // Seen on the initial pass, so touches that a control consumes still count.
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    latestOnUserInteracted()
                }
            }
    ) {
        // The preview sizes itself to the stream's aspect ratio; the overlay covers exactly it.
        Box(Modifier.align(Alignment.Center)) {
            DjiVideoPreview(
                onYuvFrame = tracker::submitFrame,
                shouldSkipYuvFrame = { !tracker.isAcceptingFrames() },
                onViewSizeMeasured = { width, height -> previewSize = IntSize(width, height) },
            )
            // The tracker reports the box in frame pixels; the viewport scales it to the preview.
            val viewport = VideoViewport(Rect(0f, 0f, previewSize.width.toFloat(), previewSize.height.toFloat()))
            val personBox = personFrame?.let { viewport.toPersonBox(it.person, it.frameWidth, it.frameHeight) }
            TrackerOverlay(
                modifier = Modifier.matchParentSize(),
                personBox = personBox,
                visible = tracking,
                onTapPlus = { tracking = true },
                onTapClose = { tracking = false },
            )
        }

        Column(
            Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                text = statusLine,
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        HomeMoreMenu(licenseFlow, Modifier.align(Alignment.TopEnd))
        HomeFlightControls(Modifier.align(Alignment.CenterStart))
        HomeCameraControls(Modifier.align(Alignment.CenterEnd))

        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HomeFollowControls(tracker, personFrame?.takeIf { tracking }, previewSize, followTraceEnabled, followTraceSessionId, followActions)
        }
    }
}
