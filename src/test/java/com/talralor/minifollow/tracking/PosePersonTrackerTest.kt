/*
 * Submits two synthetic NV21 frames, a blank one and then one with a dark figure, to
 * PosePersonTracker and reads the results back from its flows. telemetry stays null until a frame
 * has been analysed. personFrames is only filled when a person is found, so the blank frame leaves
 * it null. Each frame carries a release callback that counts how many buffers have been handed
 * back. The tracker is shut down in finally, whatever the asserts do.
 */
package com.talralor.minifollow.tracking

import android.app.Application
import camera.preview.PreviewYuvFrame
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PosePersonTrackerTest {

    @Test
    fun personFigureYieldsBoxAroundItAndBlankFrameNone() = runBlocking {
        val tracker = PosePersonTracker()
        // Incremented by the release callback of each submitted frame.
        var released = 0
        try {
            tracker.submitFrame(frame(withPerson = false) { released++ })
            // filterNotNull().first() waits for the first analysed result, with a 10 s limit.
            val blank = withTimeout(10_000) { tracker.telemetry.filterNotNull().first() }
            assertNull(blank.person)
            assertNull(tracker.personFrames.value)

            tracker.submitFrame(frame(withPerson = true) { released++ })
            val sample = withTimeout(10_000) { tracker.personFrames.filterNotNull().first() }
            // The box is in source-frame pixels: it spans the figure (x 300..340, y 150..356).
            val box = sample.person.bounds
            assertEquals(640, sample.frameWidth)
            assertTrue("$box", box.left < 305f && box.right > 335f)
            // The ranges leave room around the drawn edges, which are a head top at 150 and feet
            // at 356, because the box is estimated and not traced from the pixels.
            assertTrue("$box", box.top in 130f..152f && box.bottom in 354f..380f)
            // Each analysis buffer is handed back once it has been resampled.
            assertEquals(2, released)
            // Two frames were submitted, so two measurements have been counted.
            assertEquals(2L, tracker.telemetrySnapshot().measurementSequence)
        } finally {
            tracker.shutdown()
        }
    }

    /** A 640x480 NV21 frame, mid-grey, optionally with a dark standing figure: head, body, two legs. */
    private fun frame(withPerson: Boolean, release: () -> Unit): PreviewYuvFrame {
        val w = 640
        val h = 480
        // 640*480*3/2 = 460800 bytes. The first 307200 form the luma plane at 110, and the rest
        // are interleaved chroma at 128, which is neutral, so the frame is grey.
        val data = ByteArray(w * h * 3 / 2) { i -> if (i < w * h) 110.toByte() else 128.toByte() }
        fun fill(x0: Int, y0: Int, x1: Int, y1: Int) {
            // Only luma bytes are written, so the figure is dark grey with no colour.
            for (y in y0 until y1) for (x in x0 until x1) data[y * w + x] = 30
        }
        if (withPerson) {
            fill(312, 150, 328, 166)
            fill(300, 166, 340, 256)
            fill(302, 256, 314, 356)
            fill(326, 256, 338, 356)
        }
        // rowStride equals the width, so the rows carry no padding.
        return PreviewYuvFrame(data = data, width = w, height = h, rowStride = w, capturedAtNs = 1L, release = release)
    }
}
