/*
 * Checks that NV21 frames pushed through the camera stream manager reach the DjiVideoPreview frame
 * callback as the same buffer. Frames arrive at most once per throttle interval and not at all
 * while the skip predicate returns true; a second test drives FrameThrottle directly. The
 * Robolectric main looper is idled so composition runs before any frame arrives. Between frames,
 * idleFor advances the clock, and the test relies on that to get past the interval.
 */
package camera.preview

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dji.v5.manager.datacenter.MediaDataCenter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DjiVideoPreviewTest {

    @Test
    fun cameraFramesReachTheListenerThrottledAndSkippedOnRequest() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val frames = mutableListOf<PreviewYuvFrame>()
        var skip = false
        activity.setContent {
            DjiVideoPreview(onYuvFrame = { frames += it }, shouldSkipYuvFrame = { skip })
        }
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the pending composition so the preview exists before the first frame is fed.
        looper.idle()
        val camera = MediaDataCenter.getInstance().cameraStreamManager
        // 64 x 48 NV21 is 3072 luma bytes plus half that again for interleaved chroma, 4608 in
        // all.
        val nv21 = ByteArray(64 * 48 * 3 / 2)

        camera.feedNv21Frame(nv21, 64, 48)
        val first = frames.single()
        // The very array that was fed reaches the listener, not a copy of it.
        assertSame(nv21, first.analysisData)
        // The row stride equals the width, 64, because an NV21 buffer of exactly w x h x 3/2 bytes
        // has no row padding.
        assertEquals(listOf(64, 48, 64), listOf(first.analysisWidth, first.analysisHeight, first.analysisRowStride))

        // Inside the default 50 ms interval the next frame is dropped; after it, it passes.
        camera.feedNv21Frame(nv21, 64, 48)
        assertEquals(1, frames.size)
        looper.idleFor(Duration.ofMillis(50))
        camera.feedNv21Frame(nv21, 64, 48)
        assertEquals(2, frames.size)

        // While the skip predicate says true, frames are skipped.
        skip = true
        // The clock is moved past the interval first, so this drop comes from the skip predicate
        // alone.
        looper.idleFor(Duration.ofMillis(50))
        camera.feedNv21Frame(nv21, 64, 48)
        assertEquals(2, frames.size)
    }

    @Test
    fun throttlePassesOncePerIntervalAndAfterReset() {
        val throttle = FrameThrottle()
        assertTrue(throttle.tryPass(1_000L, 50L))
        // 1049 is 49 ms after the pass at 1000, inside the 50 ms interval.
        assertFalse(throttle.tryPass(1_049L, 50L))
        // Exactly 50 ms after the last pass is enough, so the interval bound is inclusive.
        assertTrue(throttle.tryPass(1_050L, 50L))
        throttle.reset()
        // After reset, 1051 passes although it is only 1 ms after the pass at 1050.
        assertTrue(throttle.tryPass(1_051L, 50L))
        // With a 0 ms interval, a second call at the same timestamp still passes.
        assertTrue(throttle.tryPass(1_051L, 0L))
    }
}
