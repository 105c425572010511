/*
 * Turns the download manager's completion broadcast for one tracked download into toasts and file
 * cleanup. onReceive drops other actions and other ids. It then reads the pending file name and
 * clears the active flag and the id. It passes the id to DownloadHelper.handleDownloadComplete
 * with three callbacks: failure with a code, install failure and missing install permission. Both
 * failure callbacks show a message and delete the pending file, while the permission callback only
 * shows a toast. The state objects come from the creator, so these resets reach every reader of
 * the same states.
 */
package com.talralor.minifollow.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.bridge.DownloadHelper

/**
 * Handles download-complete broadcasts only for the download id held in downloadId; the pending
 * file name and active flag belong to that download.
 */
class DownloadCompleteReceiver(
    private val downloadHelper: DownloadHelper,
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val downloadId: MutableLongState,
    private val pendingFileName: MutableState<String?>,
    private val downloadActiveState: MutableState<Boolean>,
    private val downloadFailedMessage: String,
    private val installFailedMessage: String,
    private val installPermissionMessage: String
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            return
        }

        // A broadcast without the extra yields -1, which fails the check below unless the stored
        // id is also -1.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (id != getDownloadId(downloadId)) return

        // Captured before the pending state is cleared below, so the callbacks keep the name of
        // the file they must delete.
        val fileName = getPendingFileName(pendingFileName)
        setDownloadActive(downloadActiveState, false)
        // After this reset, a repeated broadcast for the same id no longer matches and is ignored.
        setDownloadId(downloadId, 0L)
        downloadHelper.handleDownloadComplete(
            this.context,
            downloadManager,
            id,
            { code ->
                showDownloadMessageWithCode(
                    downloadHelper = downloadHelper,
                    baseName = downloadFailedMessage,
                    context = this.context,
                    fileName = fileName,
                    code = code
                )
            },
            {
                showDownloadMessage(
                    message = installFailedMessage,
                    downloadHelper = downloadHelper,
                    context = this.context,
                    fileName = fileName
                )
            },
            { showToastMessage(installPermissionMessage, this.context) }
        )
        // The callbacks hold the captured fileName, so clearing the state here does not change
        // what they delete.
        setPendingFileName(pendingFileName, null)
    }

    companion object {
        private fun showDownloadMessageWithCode(downloadHelper: DownloadHelper, baseName: String, context: Context, fileName: String?, code: Int?) {
            val nameWithCode = downloadHelper.appendErrorCode(baseName, code)
            showToast(context, nameWithCode)
            // A null name is passed to deleteFile as an empty string.
            downloadHelper.deleteFile(context, fileName.orEmpty())
        }

        private fun showDownloadMessage(message: String, downloadHelper: DownloadHelper, context: Context, fileName: String?) {
            showToast(context, message)
            downloadHelper.deleteFile(context, fileName.orEmpty())
        }

        private fun showToastMessage(message: String, context: Context) {
            showToast(context, message)
        }
    }
}
