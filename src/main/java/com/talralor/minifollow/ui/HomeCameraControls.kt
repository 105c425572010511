/*
 * Camera composables: a formatter for result lines, a highlighted choice button, and the panel
 * itself. The panel mirrors camera state into remembered states through listeners and sends mode,
 * shutter and pro-panel commands through facade.camera. Every command outcome passes through
 * report into one result line, which shows only the latest outcome.
 */
package com.talralor.minifollow.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.bridge.LocalAppGraph
import com.talralor.minifollow.R
import com.talralor.minifollow.dji.DjiBridge
import dji.common.camera.SettingsDefinitions.CameraMode
import kotlinx.coroutines.launch

/** "label: done" or "label failed: message", the line a command's result is shown as. */
internal fun Context.commandResult(label: String, ok: Boolean, message: String): String =
    if (ok) getString(R.string.command_done, label) else getString(R.string.command_failed, label, message)

/** A choice among a few: the chosen one is bold and yellow. */
@Composable
internal fun Choice(text: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    TextButton(onClick, enabled = enabled) {
        Text(text, color = if (selected) Color(0xFFFFC107) else Color.White, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * Photo and video: the mode switch, the shutter (the same action as the camera and volume-up keys),
 * the recording time and storage from the camera's state listener, and the pro camera panel.
 */
@Composable
internal fun HomeCameraControls(modifier: Modifier = Modifier) {
    val facade = LocalAppGraph.current.djiFacadeRef
    val camera = facade.camera
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Photo mode and not recording are assumed until the camera's listener reports otherwise.
    val mode = remember { mutableStateOf(CameraMode.SHOOT_PHOTO) }
    val recording = remember { mutableStateOf(false) }
    val recordingSec = remember { mutableIntStateOf(0) }
    val storage = remember { mutableStateOf<DjiBridge.StorageInfo?>(null) }
    val ev = remember { mutableFloatStateOf(0f) }
    val photoBusy = remember { mutableStateOf(false) }
    var proOpen by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf("") }
    // Each command's callback overwrites result, so a later outcome replaces an earlier one.
    val report = { label: String, ok: Boolean, message: String -> result = context.commandResult(label, ok, message) }

    // The keys read the mode and recording flag through the state provider while the aircraft has
    // not reported them; a photo taken by a key makes the shutter busy too.
    DisposableEffect(camera) {
        // The callbacks are, in order: mode, the recording flag with elapsed seconds, a photo
        // being taken, EV, and storage. The photo callback sets the busy flag and clears it later
        // in this composition's scope.
        camera.addStateListener(
            { mode.value = it },
            { on, seconds -> recording.value = on; recordingSec.intValue = seconds },
            { photoBusy.value = true; scope.launch { clearPhotoBusyAfterDelay(photoBusy) } },
            { ev.floatValue = it },
            { storage.value = it },
        )
        // The provider reads the states each time it is called, not once when it is registered.
        camera.setStateProvider { DjiBridge.StateSnapshot(mode.value, recording.value) }
        // CameraListenerClearEffect is the DisposableEffect's result, so its disposal runs when
        // the camera changes or the panel leaves composition.
        CameraListenerClearEffect(camera)
    }

    Column(modifier.padding(12.dp), Arrangement.spacedBy(6.dp), Alignment.End) {
        IconButton(
            onClick = { proOpen = !proOpen },
            content = if (proOpen) HomeScreenComposableSingletons.closeIconContent else HomeScreenComposableSingletons.imageIconContent,
        )
        if (proOpen) HomeProCameraPanel(camera, ev, report)
        Row {
            for ((target, label) in listOf(CameraMode.SHOOT_PHOTO to R.string.camera_mode_photo, CameraMode.RECORD_VIDEO to R.string.camera_mode_video)) {
                val text = stringResource(label)
                // The mode cannot change while recording. The result line names the mode by its
                // localized label.
                Choice(text, mode.value == target, enabled = !recording.value) {
                    camera.setCameraMode(target) { ok, message -> report(text, ok, message) }
                }
            }
        }
        // The shutter runs the same facade action as the key, so what it does depends on the
        // current mode. It stays disabled while a photo is in progress.
        Button(
            onClick = facade::onPrimaryKeyPressed,
            enabled = !photoBusy.value,
            content = when {
                recording.value -> HomeScreenComposableSingletons.semiboldSecondaryTextContent
                mode.value == CameraMode.RECORD_VIDEO -> { { Text(stringResource(R.string.camera_record)) } }
                else -> { { Text(stringResource(R.string.camera_take_photo)) } }
            },
        )
        // For example, 125 seconds shows as 2 minutes and 5 seconds.
        if (recording.value) Text(stringResource(R.string.camera_recording_time, recordingSec.intValue / 60, recordingSec.intValue % 60), color = Color.Red)
        storage.value?.let {
            // Each storage value that is missing shows as "-".
            Text(stringResource(R.string.camera_storage, it.storageState ?: "-", it.availablePhotoCount ?: "-", it.availableVideoDurationSec ?: "-"), color = Color.White)
        }
        if (result.isNotEmpty()) Text(result, color = Color.White)
    }
}
