package com.talralor.minifollow.ui

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.talralor.minifollow.App
import com.talralor.minifollow.MainActivity
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.v5.manager.StandInAircraft
import dji.v5.manager.datacenter.MediaDataCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The follow menu on the started app, with the stand-in aircraft flying and a figure in its camera frames. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
class HomeFollowTest {
    private lateinit var root: ViewRootForTest

    /**
     * This idle only runs the looper and does not force a layout.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Before
    fun startFlying() {
        val app: App = ApplicationProvider.getApplicationContext()
        val rc = UsbAccessory("DJI", "RC-N1", "remote controller", "1.0", "", "rc-1")
        shadowOf(app.getSystemService(UsbManager::class.java)).setAttachedUsbAccessory(rc)
        shadowOf(app.getSystemService(UsbManager::class.java)).grantPermission(rc)
        // The activity controller is not kept; only the Compose root found in the decor view is.
        root = find(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView)!!
        idle(600)
        // Flying is set after the screen has had 600 ms to settle.
        StandInAircraft.setValue(FlightControllerKey.KeyIsFlying, true)
    }

    @After
    fun dropLink() {
        StandInAircraft.disconnect()
        idle()
        StandInAircraft.reset()
    }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    // Every window: the activity and the menu's popup.
    private fun nodes() = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow }
        .mapNotNull(::find).flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    /**
     * A node's labels are its Text strings plus its content descriptions.
     */
    private fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes().flatMap(::labels)

    private fun click(label: String) {
        // last() takes the latest matching node, so a match from a window later in the list, such
        // as the popup, wins over one in the activity.
        nodes().last { label in labels(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle(300)
    }

    /** Streams a bright standing figure in the middle of a grey 320x180 frame for ms. */
    private fun feedFigure(ms: Long) {
        val w = 320
        val h = 180
        // 320*180*3/2 = 86400 bytes, all set to 128 so that the chroma is neutral. The luma is
        // then overwritten below.
        val frame = ByteArray(w * h * 3 / 2) { 128.toByte() }
        // Luma is 230 for x 140..180 and y 20..160 inclusive, and 90 elsewhere. The bright figure
        // is centred on x 160 and y 90, the middle of the frame.
        for (y in 0 until h) for (x in 0 until w) frame[y * w + x] = (if (x in 140..180 && y in 20..160) 230 else 90).toByte()
        // One frame is sent for every 100 ms asked for: feedFigure(3_000) sends 30 frames, each
        // followed by a 25 ms sleep and 100 ms of looper time.
        repeat((ms / 100).toInt()) {
            MediaDataCenter.getInstance().cameraStreamManager.feedNv21Frame(frame, w, h)
            Thread.sleep(25)
            idle()
        }
    }

    /** Taps "+" on the person: the figure is in the middle of the preview, which is centred on screen. */
    private fun tapPerson() {
        // The centre of the root view, where the centred preview shows the figure.
        val x = root.view.width / 2f
        val y = root.view.height / 2f
        val down = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(50)
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun followArmsThenLocksAndSendsSticksStopCancelsAndARefusalShows() {
        click("Follow")
        click("Follow: distance, turn and tilt")
        // Arming shows a toast and on-screen text, but the virtual stick stays off until a person
        // is locked.
        assertEquals("Follow armed: waiting for a person", ShadowToast.getTextOfLatestToast())
        assertTrue(texts().contains("Follow armed: waiting for a person"))
        assertFalse(StandInAircraft.isVirtualStickEnabled())

        // Frames arrive before the tap so there is a detection to pick, and more frames follow so
        // the lock can take hold.
        feedFigure(3_000)
        tapPerson()
        feedFigure(1_000)
        assertTrue(texts().toString(), texts().contains("Following · Locked on"))
        assertTrue(StandInAircraft.isVirtualStickEnabled())
        assertNotNull(StandInAircraft.getVirtualStickParam())

        click("Follow")
        click("Stop follow")
        assertFalse(StandInAircraft.isVirtualStickEnabled())
        assertNull(StandInAircraft.getVirtualStickParam())
        assertFalse(texts().any { it.startsWith("Following") })

        StandInAircraft.refuseVirtualStick(true)
        click("Follow")
        click("Follow: distance, turn and tilt")
        feedFigure(500)
        val refusal = ShadowToast.getTextOfLatestToast()
        assertTrue(refusal, refusal.startsWith("The aircraft refused follow control. The aircraft refused virtual stick control"))
        assertTrue(texts().contains(refusal))
        assertFalse(StandInAircraft.isVirtualStickEnabled())
    }
}
