/*
 * Decides whether an advertised update is newer than the installed app, and shows the dialog that
 * downloads it. The dialog keeps the download id, the pending file path, the active flag, the
 * percentage and its own visibility as remembered state, and it hands the MutableState objects to
 * DownloadCompleteReceiver so the receiver works on the same values. A successful enqueue sets
 * downloadActive. That composes both the receiver registration and a polling loop that refreshes
 * the percentage every 500 ms. Hiding the dialog only clears shown; onDismiss waits until
 * downloadActive is false as well.
 */
package com.talralor.minifollow.ui

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import app.bridge.LocalAppGraph
import com.talralor.minifollow.R
import kotlinx.coroutines.delay

/** The version code decides when the update info has one, else the version names. */
internal fun isNewerThanInstalled(context: Context, info: UpdateInfo): Boolean {
    // Flags 0 read the basic package info of this app's own package.
    val installed = context.packageManager.getPackageInfo(context.packageName, 0)
    // When versionCode is present it alone decides: for example, 42 against an installed 41 gives
    // true, and 41 against 41 gives false, whatever the names say. Only without it are the names
    // compared, with a missing name on either side treated as an empty string.
    return info.versionCode?.let { it > PackageInfoCompat.getLongVersionCode(installed) }
        ?: (compareVersions(info.versionName.orEmpty(), installed.versionName.orEmpty()) > 0)
}

/**
 * The update dialog: version and notes, then the APK download through DownloadManager with its
 * progress. DownloadCompleteReceiver is registered while the download runs and opens the installer
 * (or the unknown-sources settings) when it completes; closing the dialog waits for that.
 */
@Composable
internal fun UpdateDialog(info: UpdateInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val gateway = LocalAppGraph.current.updateGateway
    // The system service is looked up once per dialog instance.
    val downloadManager = remember { context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
    // Stays 0 until an enqueue succeeds.
    val downloadId = remember { mutableLongStateOf(0L) }
    val pendingFileName = remember { mutableStateOf<String?>(null) }
    val downloadActive = remember { mutableStateOf(false) }
    // -1 means no progress is known yet. The views below show it as 0 through coerceAtLeast.
    var percent by remember { mutableIntStateOf(-1) }
    // Switches the button label to retry after a failed enqueue, and the next successful enqueue
    // clears it.
    var enqueueFailed by remember { mutableStateOf(false) }
    // Kept apart from onDismiss so the dialog can hide while a download keeps running.
    var shown by remember { mutableStateOf(true) }
    val version = gateway.formatUpdateInfo(info)
    val versionText = stringResource(R.string.update_version, version)
    val downloadFailedText = stringResource(R.string.update_download_failed)
    val installFailedText = stringResource(R.string.update_install_failed)
    val installPermissionText = stringResource(R.string.update_install_permission)

    // Both effects live only inside this branch. When downloadActive becomes false they leave
    // composition, which disposes the receiver registration and cancels the polling loop.
    if (downloadActive.value) {
        // With the key Unit, the receiver is registered once for each active period, not on every
        // recomposition.
        DisposableEffect(Unit) {
            val receiver = DownloadCompleteReceiver(
                gateway, context, downloadManager, downloadId, pendingFileName, downloadActive,
                downloadFailedText, installFailedText, installPermissionText,
            )
            // The completion broadcast is sent by the system's download provider, not by this app,
            // so the receiver is registered as exported.
            ContextCompat.registerReceiver(context, receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
            // Its value is what the DisposableEffect returns as its dispose handler, so it has to
            // stay the last expression in the block.
            ReceiverUnregisterEffect(this, context, receiver)
        }
        LaunchedEffect(Unit) {
            while (true) {
                // A null progress query maps back to -1. The loop runs until the effect is
                // cancelled.
                percent = gateway.queryDownloadProgress(downloadManager, downloadId.longValue)?.percent ?: -1
                delay(500L)
            }
        }
    }
    // Reruns when either key changes. For example, pressing Later mid-download sets shown to false
    // while downloadActive is still true, so nothing happens; onDismiss fires once the download is
    // no longer active.
    LaunchedEffect(shown, downloadActive.value) { if (!shown && !downloadActive.value) onDismiss() }

    // When shown is false only the dialog is skipped; the download effects above stay composed.
    if (shown) AlertDialog(
        onDismissRequest = { shown = false },
        title = HomeDialogsSingletons.updateAvailableTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(versionText)
                info.notes?.let { Text(it) }
                if (downloadActive.value) {
                    Text(stringResource(R.string.update_downloading, percent.coerceAtLeast(0)))
                    // Progress is a 0..1 fraction, so 57 percent draws as 0.57.
                    LinearProgressIndicator(progress = { percent.coerceAtLeast(0) / 100f }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val id = gateway.enqueueApkDownload(context, downloadManager, info.apkUrl, context.getString(R.string.app_name), versionText, version)
                    enqueueFailed = id == null
                    if (id == null) {
                        // The dialog stays inactive, and the button now offers a retry.
                        showToast(context, downloadFailedText)
                    } else {
                        // The id is stored before downloadActive is set, so the polling loop
                        // composed from that flag starts with the new id.
                        downloadId.longValue = id
                        // Where DownloadManager writes the file, deleted again when the download fails.
                        pendingFileName.value = gateway.queryDownloadStatus(downloadManager, id)?.uriOrNull?.path
                        downloadActive.value = true
                    }
                },
                enabled = !downloadActive.value,
                content = if (enqueueFailed) HomeDialogsSingletons.retryLabel else HomeDialogsSingletons.downloadLabel,
            )
        },
        dismissButton = { TextButton(onClick = { shown = false }, content = HomeDialogsSingletons.laterLabel) },
    )
}
