package com.talralor.minifollow.ui

import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.talralor.minifollow.App
import com.talralor.minifollow.MainActivity
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.v5.manager.StandInAircraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The home screen's camera, flight and telemetry controls on the started app, flying the stand-in aircraft. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
class HomeControlsTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var root: ViewRootForTest

    /** Runs the looper for ms, then lays the screen out (Compose lays out when drawn, and nothing draws here). */
    private fun idle(ms: Long = 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Forces measure and layout so that the semantics tree and node bounds match the latest
        // state.
        if (::root.isInitialized) root.measureAndLayoutForTest()
    }

    /** Lets ms pass on the looper's clock and in real time, which the screen's coroutine delays wait on. */
    private fun pass(ms: Long) = repeat((ms / 50).toInt()) {
        // Time passes in 50 ms steps: pass(1_000) is 20 rounds of a 50 ms sleep followed by 50 ms
        // of looper time. The remainder is dropped, so pass(120) covers only 100 ms and anything
        // under 50 does nothing.
        Thread.sleep(50)
        idle(50)
    }

    @Before
    fun startWithTheAircraftConnected() {
        val app: App = ApplicationProvider.getApplicationContext()
        val rc = UsbAccessory("DJI", "RC-N1", "remote controller", "1.0", "", "rc-1")
        // The accessory is attached and permitted before the activity is built, so the app finds a
        // connected controller when it starts.
        shadowOf(app.getSystemService(UsbManager::class.java)).setAttachedUsbAccessory(rc)
        shadowOf(app.getSystemService(UsbManager::class.java)).grantPermission(rc)
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle(600)
        // A depth-first search for the first view that implements ViewRootForTest, which is the
        // Compose host view.
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        root = find(activity.window.decorView)!!
    }

    @After
    fun dropLink() {
        // The screen goes first and the looper runs dry, so no Compose dispatch outlives the test.
        controller.pause().stop().destroy()
        idle()
        StandInAircraft.disconnect()
        idle()
        // Reset after, not before: App.onCreate has already started the SDK when @Before runs.
        StandInAircraft.reset()
    }

    /**
     * Flattens the tree in pre-order, starting with the node itself.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    /**
     * A node matches on an exact Text entry or on a content description that contains text as one
     * of its entries.
     */
    private fun SemanticsNode.says(text: String) =
        config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)

    /**
     * Uses the unmerged tree, so each Text node's own strings appear separately and are not folded
     * into a parent.
     */
    private fun texts() = all(root.semanticsOwner.unmergedRootSemanticsNode)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /**
     * Uses the merged tree, so a clickable control carries its children's text. single() fails if
     * there is no match or more than one.
     */
    private fun control(text: String) = all(root.semanticsOwner.rootSemanticsNode)
        .single { it.says(text) && it.config.getOrNull(SemanticsActions.OnClick) != null }

    private fun click(text: String, ms: Long = 300) {
        // Runs the click action directly, without any touch events.
        control(text).config[SemanticsActions.OnClick].action!!.invoke()
        idle(ms)
    }

    /** Presses the control showing text, holds it for ms, lets go. */
    private fun hold(text: String, ms: Long = 1_200) {
        // Finds the node showing the text in the unmerged tree and touches its centre, so the
        // press reaches the control under it.
        val centre = all(root.semanticsOwner.unmergedRootSemanticsNode).single { it.says(text) }.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        // The down and up events share the same downTime. pass() between them makes the hold last
        // ms on both the looper clock and the real clock.
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0))
        pass(ms)
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centre.x, centre.y, 0))
        // The 600 ms after letting go gives the resulting command and the screen update time to
        // finish.
        pass(600)
    }

    private fun mediaNames() = StandInAircraft.getMediaFiles().map { it.fileName }

    @Test
    fun shutterTakesPhotosAndRecordsInVideoMode() {
        // Counts the files that already exist, so the new photo is whatever follows them.
        val before = mediaNames().size
        click("Take photo", 100)
        assertTrue(mediaNames().drop(before).single().endsWith(".JPG"))
        // The shutter is busy for a second after a photo.
        assertTrue(control("Take photo").config.contains(SemanticsProperties.Disabled))
        pass(1_000)
        assertFalse(control("Take photo").config.contains(SemanticsProperties.Disabled))

        click("Video")
        click("Record")
        assertEquals(true, StandInAircraft.getValue(CameraKey.KeyIsRecording))
        // The recording timer shows 0:00 straight after starting.
        assertTrue(texts().contains("REC 0:00"))
        click("Stop")
        assertEquals(false, StandInAircraft.getValue(CameraKey.KeyIsRecording))
        assertTrue(mediaNames().last().endsWith(".MP4"))
    }

    @Test
    fun pickingAnIsoInTheCarouselSetsItOnTheCamera() {
        // The ISO range is set before the carousel is opened, so the carousel offers these three
        // values.
        StandInAircraft.setValue(CameraKey.KeyISORange, listOf(CameraISO.ISO_100, CameraISO.ISO_200, CameraISO.ISO_400))
        click("Camera image")
        pass(300)
        click("200")
        pass(1_000)
        assertEquals(CameraISO.ISO_200, StandInAircraft.getValue(CameraKey.KeyISO))
        assertTrue(texts().contains("ISO: done"))
    }

    @Test
    fun holdingTakeOffFliesHoldingLandingLandsAndARefusalShowsItsMessage() {
        // Let go too early: nothing is sent.
        hold("Hold to take off", 300)
        // A 300 ms hold sends nothing. KeyIsFlying has never been set, so it reads null rather
        // than false.
        assertEquals(null, StandInAircraft.getValue(FlightControllerKey.KeyIsFlying))
        hold("Hold to take off")
        assertEquals(true, StandInAircraft.getValue(FlightControllerKey.KeyIsFlying))
        hold("Hold to land")
        assertEquals(false, StandInAircraft.getValue(FlightControllerKey.KeyIsFlying))

        // With the link dropped, the same full hold has to fail and show the refusal text.
        StandInAircraft.disconnect()
        idle()
        hold("Hold to take off")
        assertTrue(texts().contains("Take-off failed: The aircraft is not connected"))
    }

    @Test
    fun lowBatteryShowsTheBatteryBanner() {
        // Both the charge and the warning flag are set. pass(600) then gives the screen time to
        // pick them up.
        StandInAircraft.setValue(BatteryKey.KeyChargeRemainingInPercent, 18)
        StandInAircraft.setValue(FlightControllerKey.KeyIsLowBatteryWarning, true)
        pass(600)
        assertTrue(texts().containsAll(listOf("Low battery", "Battery at 18%")))
        // Dismissed, it stays hidden until the warning gets worse.
        click("OK")
        assertFalse(texts().contains("Low battery"))
        // A serious warning counts as worse, so the dismissed banner comes back with the critical
        // text.
        StandInAircraft.setValue(FlightControllerKey.KeyIsSeriousLowBatteryWarning, true)
        pass(600)
        assertTrue(texts().contains("Battery critically low"))
    }
}
