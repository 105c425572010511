/*
 * Gives the update screens one object for checking, downloading and installing an APK. Most
 * methods pass their arguments straight to a ui function, some under a different name. Only the
 * file, path and Download Manager checks run code here. The Long id from enqueueApkDownload is
 * what the progress, status and completion methods take. deleteFile and clearDownloads use the
 * app-specific Downloads folder, while getDownloadedPath reports the public one.
 */
package app.bridge

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import com.talralor.minifollow.ui.DownloadProgress
import com.talralor.minifollow.ui.DownloadStatus
import com.talralor.minifollow.ui.UpdateInfo
import com.talralor.minifollow.ui.trimToNull
import java.io.File

/**
 * Implements DownloadHelper by delegating each method to the matching top-level function in the
 * ui package; the file helpers work on the app's external Downloads folder. No state is kept here.
 */
object UpdateBridge : DownloadHelper {
    override suspend fun fetchUpdateInfo(url: String, expectedApplicationId: String): UpdateInfo? {
        return com.talralor.minifollow.ui.fetchUpdateInfo(url, expectedApplicationId)
    }

    override fun formatUpdateInfo(info: UpdateInfo): String {
        return com.talralor.minifollow.ui.describeUpdate(info)
    }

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

    /**
     * Forwards to ui.queryDownloadStatus; this object's own queryDownloadStatus is backed by
     * ui.queryDownloadResult instead.
     */
    override fun queryDownloadProgress(downloadManager: DownloadManager, downloadId: Long): DownloadProgress? {
        return com.talralor.minifollow.ui.queryDownloadStatus(downloadManager, downloadId)
    }

    override fun canInstallPackages(context: Context): Boolean {
        return com.talralor.minifollow.ui.canInstallPackages(context)
    }

    override fun compareVersions(latest: String, current: String): Int {
        return com.talralor.minifollow.ui.compareVersions(latest, current)
    }

    override fun formatFileSize(size: Long): String {
        return com.talralor.minifollow.ui.formatFileSize(size)
    }

    /**
     * The names are crossed with the method above: this one reaches ui.queryDownloadResult.
     */
    override fun queryDownloadStatus(downloadManager: DownloadManager, downloadId: Long): DownloadStatus? {
        return com.talralor.minifollow.ui.queryDownloadResult(downloadManager, downloadId)
    }

    override fun openUnknownSourcesSettings(context: Context) {
        com.talralor.minifollow.ui.openUnknownSourcesSettings(context)
    }

    /**
     * The receiver call resolves to the imported ui extension, because this member needs an
     * argument, so it does not recurse.
     */
    override fun trimToNull(raw: String?): String? {
        return raw.trimToNull()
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

    override fun handleDownloadComplete(
        context: Context,
        downloadManager: DownloadManager,
        downloadId: Long,
        onDownloadFailed: (Int?) -> Unit,
        onInstallFailed: () -> Unit,
        onInstallPermission: () -> Unit
    ): Boolean {
        // The three callbacks pass through untouched, and the Boolean comes back from the ui
        // function as is.
        return com.talralor.minifollow.ui.handleDownloadComplete(
            context,
            downloadManager,
            downloadId,
            onDownloadFailed,
            onInstallFailed,
            onInstallPermission
        )
    }

    /**
     * A relative name is taken inside the app's external Downloads folder; a blank one does nothing.
     */
    override fun deleteFile(context: Context, filePath: String) {
        // Without this, File(dir, "") would name the Downloads folder itself.
        if (filePath.isBlank()) return
        // If getExternalFilesDir returns null, File treats filePath as relative to the process
        // working directory.
        val file = File(filePath).takeIf { it.isAbsolute }
            ?: File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePath)
        // The Boolean from delete is dropped, so a file that cannot be removed fails silently.
        file.delete()
    }

    override fun clearDownloads(context: Context) {
        // Only direct entries are removed. listFiles gives null for a missing folder, and delete
        // leaves non-empty subfolders in place.
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()?.forEach { it.delete() }
    }

    /**
     * The public Downloads folder, or fallbackPath when it cannot be had.
     */
    override fun getDownloadedPath(fallbackPath: String?): String? {
        // Both a thrown exception and a null folder fall back to fallbackPath.
        return runCatching { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath }
            .getOrNull() ?: fallbackPath
    }

    override fun isDownloadManagerEnabled(context: Context): Boolean {
        // An unknown package makes getApplicationEnabledSetting throw. The resulting null matches
        // neither state, so the method returns false.
        val setting = runCatching {
            context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
        }.getOrNull()
        // DEFAULT or ENABLED gives true; any disabled state, such as DISABLED_USER, gives false.
        return setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
            setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    /**
     * filePath may be a URI (content:// from DownloadManager) or a plain path; the file is handed to
     * the package installer.
     */
    override fun openFile(context: Context, filePath: String) {
        val uri = Uri.parse(filePath).takeIf { it.scheme != null } ?: Uri.fromFile(File(filePath))
        com.talralor.minifollow.ui.openApkInstaller(context, uri)
    }
}
