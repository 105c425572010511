/*
 * Starts MainActivity under Robolectric with native graphics on a fixed landscape screen. The
 * tests check the home screen's SDK status line, that deep links land in HomeViewModel's flows,
 * and that a bright figure in the camera stream draws the green tracker box. On-screen text is
 * read from the Compose semantics tree, which is found by walking the decor view. Some work runs
 * on real time or other threads, so the helpers sleep in real time and then advance the main
 * looper. Each test tears down its activity and disconnects StandInAircraft so that state does not
 * carry into the next test.
 */
package com.talralor.minifollow

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.talralor.minifollow.ui.HomeViewModel
import dji.v5.manager.StandInAircraft
import dji.v5.manager.datacenter.MediaDataCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
class AppStartTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * Set by start so that closeApp can tear down whichever activity the test built; it stays null
     * if none was started.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        // The screen's effects stop its tracker and leave the camera stream.
        controller?.pause()?.stop()?.destroy()
        // Drops any aircraft connection so the next test starts without a connected product; the
        // idle that follows lets the resulting callbacks run.
        StandInAircraft.disconnect()
        idle()
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task that falls due, not
     * only those already queued.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The status line is read every 500 ms of real time: let that pass, then run the main looper. */
    private fun settle() {
        Thread.sleep(600)
        idle(600)
    }

    /**
     * Records the controller for teardown and settles once, so the first status read already sees
     * the registration result.
     */
    private fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it; settle() }

    private fun texts(activity: MainActivity): List<String> {
        // Depth-first search for the first view that implements ViewRootForTest, the Compose host;
        // if none exists, the !! below fails the test.
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        val semantics = root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
        // Each node's Text property is a list; nodes without it contribute nothing.
        return all(semantics).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
    }

    @Test
    fun appStartsAndHomeShowsTheLinkStatus() {
        val controller = start()
        val activity = controller.get()
        // App.onCreate built the graph and started the SDK, which registered without a USB target.
        val status = texts(activity).single { it.startsWith("SDK ") }
        assertTrue(status, status.startsWith("SDK registered"))
        assertTrue(status, status.endsWith("SDK ${app.appGraph.djiFacadeRef.sdkVersion()}"))

        // A DJI device plugged in later reaches the facade through the attach intent's probe.
        val device = UsbDevice.Builder(
            "/dev/bus/usb/001/002", 0x2ca3, 0x1020, 0, 0, 0, "DJI", "RC-N2", "1.0",
            arrayOf(), "rc-2", false, false, false, false, false,
        ).build(IUsbSerialReader.Default())
        // The second argument gives the app permission for the device at the same time it is
        // added.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        // The activity is already running, so the attach intent arrives through onNewIntent rather
        // than a new launch.
        controller.newIntent(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        settle()
        val attached = texts(activity).single { it.startsWith("SDK ") }
        assertTrue(attached, attached.contains("USB resume accessory=none | device=DJI/RC-N2 vid=11427 pid=4128"))
    }

    @Test
    fun deepLinksReachTheViewModelFlows() {
        // The license link comes with the launch intent and the diag link comes later; both must
        // still be present afterwards, each in its own flow.
        val controller = start(Intent(Intent.ACTION_VIEW, Uri.parse("minifollowv2://license?key=MF-KEY-1&auto=1")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("minifollowv2://diag?trace=1&session=s1")))
        val state = ViewModelProvider(controller.get())[HomeViewModel::class.java].uiState.value
        val link = state.licenseDeepLinkFlow.value!!
        assertEquals("MF-KEY-1", link.licenseKey)
        assertTrue(link.autoActivate)
        val command = state.diagnosticCommandFlow.value!!
        assertEquals(true, command.traceEnabled)
        assertEquals("s1", command.sessionLabel)
    }

    @Test
    fun aFigureInTheCameraStreamPutsAPersonBoxOnScreen() {
        val view = start().get().window.decorView
        fun greenPixels(): Int {
            // NATIVE graphics mode renders real pixels, so drawing the decor view into a bitmap
            // yields countable colours.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // The tracker marker's green (0xFF30D158), allowing for antialiasing.
            return pixels.count { p ->
                (p shr 16 and 0xFF) in 0x20..0x40 && (p shr 8 and 0xFF) in 0xC0..0xE0 && (p and 0xFF) in 0x48..0x68
            }
        }
        // Baseline, so green already on screen before tracking does not count.
        val before = greenPixels()

        // A bright standing figure on a grey background, as NV21 (luma, then neutral chroma).
        val w = 320
        val h = 180
        // Every byte starts at 128, which leaves the chroma neutral; the loop below overwrites
        // only the luma plane.
        val frame = ByteArray(w * h * 3 / 2) { 128.toByte() }
        for (y in 0 until h) for (x in 0 until w) {
            // The figure is 41 px wide (x 140..180) and 131 px tall (y 30..160) at luma 230,
            // against luma 90 elsewhere.
            frame[y * w + x] = (if (x in 140..180 && y in 30..160) 230 else 90).toByte()
        }
        val stream = MediaDataCenter.getInstance().cameraStreamManager
        // The tracker works on its own thread: frames keep coming until the box is drawn.
        var after = before
        // Up to 80 rounds of 100 ms, about 8 s of real time, before the assertion fails.
        for (i in 0 until 80) {
            stream.feedNv21Frame(frame, w, h)
            Thread.sleep(100)
            idle()
            after = greenPixels()
            // More than 50 new green pixels counts as a drawn box, which keeps stray antialiased
            // pixels from passing.
            if (after > before + 50) break
        }
        assertTrue("$before -> $after", after > before + 50)
    }
}
