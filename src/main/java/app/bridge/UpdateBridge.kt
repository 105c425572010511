package app.bridge

import android.app.DownloadManager
import android.content.Context
import com.talralor.minifollow.ui.DownloadItem
import com.talralor.minifollow.ui.DownloadProgress
import com.talralor.minifollow.ui.DownloadStatus

/**
 * Implements DownloadHelper by delegating each method to the same-named top-level function in the
 * ui package. No state is kept here.
 */
object UpdateBridge : DownloadHelper {
    /**
     * Suspends for as long as the delegated fetch does, so it must be called from a coroutine.
     */
    override suspend fun fetchUpdateInfo(baseUrl: String, currentVersion: String): DownloadItem {
        return com.talralor.minifollow.ui.fetchUpdateInfo(baseUrl, currentVersion)
    }

    override fun formatUpdateInfo(info: DownloadItem): String {
        return com.talralor.minifollow.ui.formatUpdateInfo(info)
    }

    /**
     * A null id from the delegated function is returned unchanged.
     */
    override fun enqueueApkDownload(
        context: Context,
        downloadManager: DownloadManager,
        apkUrl: String,
        title: String,
        description: String,
        fileLabel: String
    ): Long? {
        return com.talralor.minifollow.ui.enqueueApkDownload(
            context,
            downloadManager,
            apkUrl,
            title,
            description,
            fileLabel
        )
    }

    override fun queryDownloadProgress(downloadManager: DownloadManager, downloadId: Long): DownloadProgress? {
        return com.talralor.minifollow.ui.queryDownloadProgress(downloadManager, downloadId)
    }

    override fun canInstallPackages(context: Context): Boolean {
        return com.talralor.minifollow.ui.canInstallPackages(context)
    }

    /**
     * Argument order is latest first, current second. Swapping them flips the sign of the result.
     */
    override fun compareVersions(latest: String, current: String): Int {
        return com.talralor.minifollow.ui.compareVersions(latest, current)
    }

    override fun formatFileSize(size: Long): String {
        return com.talralor.minifollow.ui.formatFileSize(size)
    }

    override fun queryDownloadStatus(downloadManager: DownloadManager, downloadId: Long): DownloadStatus? {
        return com.talralor.minifollow.ui.queryDownloadStatus(downloadManager, downloadId)
    }

    override fun openUnknownSourcesSettings(context: Context) {
        com.talralor.minifollow.ui.openUnknownSourcesSettings(context)
    }

    override fun trimToNull(raw: String?): String? {
        return com.talralor.minifollow.ui.trimToNull(raw)
    }

    override fun appendErrorCode(base: String, errorCode: Int?): String {
        return com.talralor.minifollow.ui.appendErrorCode(base, errorCode)
    }

    override fun sendEmail(context: Context, email: String) {
        com.talralor.minifollow.ui.sendEmail(context, email)
    }

    override fun openUrl(context: Context, url: String) {
        com.talralor.minifollow.ui.openUrl(context, url)
    }

    /**
     * The three callbacks are passed through untouched. Which one fires, and what the Boolean
     * result means, are both decided by the delegated function.
     */
    override fun handleDownloadComplete(
        context: Context,
        downloadManager: DownloadManager,
        downloadId: Long,
        onDownloadFailed: (Int) -> Unit,
        onInstallFailed: () -> Unit,
        onInstallPermission: () -> Unit
    ): Boolean {
        return com.talralor.minifollow.ui.handleDownloadComplete(
            context,
            downloadManager,
            downloadId,
            onDownloadFailed,
            onInstallFailed,
            onInstallPermission
        )
    }
}
