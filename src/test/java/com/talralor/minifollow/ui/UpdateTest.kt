/*
 * Robolectric tests of the update path. One starts a local UpdateServer on the temporary folder,
 * writes three JSON manifests and checks that UpdateBridge.fetchUpdateInfo gives a full UpdateInfo
 * only for the manifest whose applicationId is this package and that names an apk URL. The other
 * drives DownloadCompleteReceiver through three completions in a fixed order, sharing one receiver
 * and one set of Compose state holders: a failure, then a success without install permission, then
 * a success after the test grants it.
 */
package com.talralor.minifollow.ui

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.bridge.UpdateBridge
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer

/**
 * The plain Application replaces the one the manifest names, so no app start-up code runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun fetchUpdateInfoFromTheUpdateServer() = runBlocking {
        // Port 0 lets the system pick a free port; the real one is read back from server.address.
        val server = UpdateServer.start(folder.root.toPath(), 0)
        // The finally block stops the server even when an assertion fails.
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val app = context.packageName
            folder.newFile("update.json").writeText(
                """{"applicationId":"$app","versionCode":7,"versionName":"1.7","apkUrl":"$base/app.apk","notes":"Faster follow","uploadedEpoch":1700000000}"""
            )
            // Another package's manifest must give null even though it names an apk.
            folder.newFile("other-app.json").writeText("""{"applicationId":"com.example.other","versionCode":7,"apkUrl":"$base/app.apk"}""")
            // This package but no apkUrl: also null.
            folder.newFile("no-apk.json").writeText("""{"applicationId":"$app","versionCode":7}""")
            val info = UpdateBridge.fetchUpdateInfo("$base/update.json", app)
            assertEquals(UpdateInfo(7, "1.7", "$base/app.apk", "Faster follow", 1700000000L), info)
            // Only the version name comes back here; the notes and epoch are not in the text.
            assertEquals("1.7", UpdateBridge.formatUpdateInfo(info!!))
            assertNull(UpdateBridge.fetchUpdateInfo("$base/other-app.json", app))
            assertNull(UpdateBridge.fetchUpdateInfo("$base/no-apk.json", app))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun downloadCompleteOpensTheInstallerOrReportsTheFailure() {
        val manager = context.getSystemService(DownloadManager::class.java)!!
        val apk = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
        val downloadId = mutableLongStateOf(0L)
        val pendingFile = mutableStateOf<String?>(null)
        val active = mutableStateOf(false)
        val receiver = DownloadCompleteReceiver(
            UpdateBridge, context, manager, downloadId, pendingFile, active,
            "Download failed", "Installer unavailable", "Allow installs from this app"
        )
        // Each call enqueues a new request, so every case gets its own id. It also sets the shared
        // state to an active download of update.apk before the broadcast.
        fun complete(status: Int): Long {
            // No network is used: the shadow DownloadManager only records the request, and its
            // status is forced on the next line.
            val id = UpdateBridge.enqueueApkDownload(context, manager, "http://127.0.0.1:9/app.apk", "MiniFollow", "Update", "1.7")!!
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(status)
            apk.writeText("apk")
            downloadId.longValue = id
            pendingFile.value = apk.name
            active.value = true
            receiver.onReceive(context, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            // Runs posted main-thread work, such as the toast and the activity start, before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle()
            return id
        }

        // A failed download: its code is shown, the pending file deleted and the download state cleared.
        complete(DownloadManager.STATUS_FAILED)
        // No reason is set on the shadow request, so the code reads 0.
        assertEquals("Download failed (code 0)", ShadowToast.getTextOfLatestToast())
        assertFalse(apk.exists())
        assertEquals(0L, downloadId.longValue)
        assertNull(pendingFile.value)
        assertFalse(active.value)

        // A finished download without the install permission opens the unknown-sources settings.
        complete(DownloadManager.STATUS_SUCCESSFUL)
        // Robolectric's package manager refuses package installs until told otherwise.
        assertEquals("Allow installs from this app", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context).nextStartedActivity.action)

        // With it, the installer gets the downloaded file.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        val id = complete(DownloadManager.STATUS_SUCCESSFUL)
        // nextStartedActivity takes the oldest unread start; the settings start was already taken
        // above.
        val installer = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The data URI names the download by id, not by the file path.
        assertTrue(installer.data.toString().endsWith("/$id"))
        assertTrue(apk.exists())
    }
}
