/*
 * Drives the more-options menu and the deep links on the started MainActivity: the licence dialog,
 * the update check and download, the language switch and diagnostic tracing. start() builds the
 * activity, optionally with a VIEW intent carrying a link, and keeps the controller so that @After
 * can destroy it. idle steps the main looper one task at a time within a 100 ms window, and
 * waitFor polls a condition through it. Clicks and texts cover every attached window.
 * LocalUpdateHost sends https requests for the update host to a local UpdateServer.
 */
package com.talralor.minifollow.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.talralor.minifollow.MainActivity
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer

/** The "more options" menu on the started app: licence, update, language and diagnostic links. */
@RunWith(RobolectricTestRunner::class)
class HomeMoreMenuTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Set by start(). It stays null if a test never starts the activity, and close() allows for
     * that.
     */
    private var controller: ActivityController<MainActivity>? = null

    private fun start(link: String? = null): ActivityController<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        // A link makes the intent ACTION_VIEW with that link as its data, in the same form a
        // tapped link arrives.
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it; idle() }
    }

    // The screen's loops end with the activity, so no frame is left pending for the next test.
    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
        idle()
    }

    // 100 ms of the main looper, task by task: the screen's polling loops wait in real time, so a
    // plain idleFor can keep finding new tasks on a busy machine.
    private fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        // The deadline is 100 ms ahead on the looper's clock.
        val end = SystemClock.uptimeMillis() + 100
        // At most 500 tasks per call, so screen loops that keep posting work cannot hold idle
        // forever.
        repeat(500) {
            val next = looper.nextScheduledTaskTime.toMillis()
            // A next time of 0 means nothing is queued. When nothing is queued, or the next task
            // lies past the deadline, the clock is moved on to the deadline and idle returns.
            // coerceAtLeast(0) covers tasks that already ran past it.
            if (next == 0L || next > end) return ShadowSystemClock.advanceBy(Duration.ofMillis((end - SystemClock.uptimeMillis()).coerceAtLeast(0)))
            looper.runOneTask()
        }
    }

    private fun findRoot(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        // Returns the first ViewRootForTest found depth-first, or null.
        if (v is ViewGroup) for (i in 0 until v.childCount) findRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    // Every window: the activity, its dialogs and the menu's popup.
    private fun nodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews
        .filter { it.isAttachedToWindow }.mapNotNull(::findRoot)
        .flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    /**
     * EditableText is included, so the contents of text fields, such as the key in the licence
     * dialog, count as labels.
     */
    private fun labels(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun texts() = nodes().flatMap(::labels)

    private fun click(label: String) {
        // The latest matching node in the window list is clicked. If there is none, the error
        // lists every text on screen.
        val node = nodes().lastOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && label in labels(n) }
            ?: throw AssertionError("no $label to click; screen: ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 100 rounds of a 20 ms sleep plus idle, which is at least 2 s of real time and up
        // to 10 s of looper time.
        repeat(100) {
            if (condition()) return
            Thread.sleep(20)
            idle()
        }
        throw AssertionError("$what; screen: ${texts()}; toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    @Test
    fun licenceLinkWithAutoFillsTheDialogAndEndsRefused_pasteFromEmptyClipboard() {
        // auto=1 fills the dialog from the link and starts activation without a tap.
        start("minifollowv2://license?key=MF-TEST-KEY&email=pilot@mail.example&auto=1")
        waitFor("licence refused") { "Status: Offline" in texts() }
        val texts = texts()
        assertTrue(texts.containsAll(listOf("Licence", "MF-TEST-KEY", "pilot@mail.example", "Offline")))
        // Reads the manager's preferences by their literal file and key names. The refused
        // activation must store no key.
        assertEquals(null, app.getSharedPreferences("minifollow_license", Context.MODE_PRIVATE).getString("license_key", null))

        // The Robolectric clipboard starts empty.
        click("Paste")
        assertEquals("The clipboard is empty.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckShowsTheNewerVersionDownloadsAndOpensTheInstaller() {
        val folder = Files.createTempDirectory("update")
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = UpdateServer.start(folder, 0)
        val base = "http://127.0.0.1:${server.address.port}"
        File(folder.toFile(), "minifollow").mkdirs()
        folder.resolve("minifollow/update.json").toFile().writeText(
            """{"applicationId":"${app.packageName}","versionCode":2,"versionName":"1.1","apkUrl":"$base/app.apk","notes":"Smoother follow","uploadedEpoch":1700000000}"""
        )
        // update_info_url names the update host; here it is served by the stand-in on 127.0.0.1.
        LocalUpdateHost.port = server.address.port
        // The JVM accepts a URL stream handler factory only once, so install() is guarded by the
        // installed flag and leaves the factory in place between tests.
        LocalUpdateHost.install()
        try {
            start()
            click("More options")
            click("Check for updates")
            waitFor("update dialog") { "Update available" in texts() }
            assertTrue(texts().containsAll(listOf("Version 1.1", "Smoother follow")))

            click("Download")
            val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Searches download ids 0..20 for the request the Download button enqueued.
            val id = (0L..20L).first { shadowOf(manager).getRequest(it) != null }
            assertEquals(Uri.parse("$base/app.apk"), shadowOf(shadowOf(manager).getRequest(id)).uri)

            // The download is marked successful and package installs are allowed. Then the
            // completion broadcast is sent, so the app reacts by starting the installer activity.
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            idle()
            val installer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, installer.action)
            assertEquals("application/vnd.android.package-archive", installer.type)
        } finally {
            // Port 0 makes the handler refuse every host again, while the factory itself stays
            // installed.
            LocalUpdateHost.port = 0
            server.stop(0)
        }
    }

    @Test
    fun choosingFrenchShowsFrenchTexts() {
        val controller = start()
        click("More options")
        click("Language")
        click("Français")
        // Choosing Français sets the application locales to fr through AppCompatDelegate.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The system applies the app's locale and re-creates the activity; under Robolectric the
        // test plays that part.
        RuntimeEnvironment.setQualifiers("+fr")
        // configurationChange() re-creates the activity under the new +fr qualifiers.
        controller.configurationChange().visible()
        idle()
        // The French label of the More options control.
        click("Plus d’options")
        assertTrue(texts().containsAll(listOf("Langue", "Rechercher une mise à jour")))
    }

    @Test
    fun diagLinkWithTraceStartsATraceFile() {
        start("minifollowv2://diag?trace=1&session=menu_diag")
        // The trace is expected under the follow_traces external files folder, named after the
        // session parameter.
        val trace = File(app.getExternalFilesDir("follow_traces"), "menu_diag.trace")
        assertTrue(trace.exists())
        assertEquals("Trace on: menu_diag", ShadowToast.getTextOfLatestToast())
    }
}

/**
 * Serves the update host named by update_info_url from the local stand-in while port is set;
 * every other https host stays unresolved, as the licence host is here.
 */
private object LocalUpdateHost {
    /**
     * Marked volatile because connections may be opened on threads other than the test thread.
     */
    @Volatile var port = 0
    private var installed = false

    fun install() {
        if (installed) return
        installed = true
        // Returning null for any protocol but https leaves those protocols to the JVM's default
        // handlers.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection {
                    // Only updates.example is served, and only while a port is set. Any other host
                    // fails as unknown.
                    if (port == 0 || u.host != "updates.example") throw UnknownHostException(u.host)
                    // Keeps the path and query (u.file) and fetches them over plain http from
                    // 127.0.0.1.
                    return URL("http", "127.0.0.1", port, u.file).openConnection()
                }
            }
        }
    }
}
