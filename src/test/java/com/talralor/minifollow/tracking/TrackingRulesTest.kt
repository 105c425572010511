package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect
import com.google.mlkit.vision.pose.PoseLandmark
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class TrackingRulesTest {

    @Test
    fun cropAndScaleGeometry() {
        assertEquals(TrackingInputSize(640, 360), FrameScaler.instance.computeInputSize(1920, 1080))
        assertEquals(TrackingInputSize(720, 360), FrameScaler.instance.computeInputSize(100, 50))

        // 8x4 NV21 source: luma y*8+x, then two chroma rows whose bytes are 100 + index.
        val source = ByteArray(48) { i -> (if (i < 32) i else 100 + i - 32).toByte() }
        val out = ByteArray(6)
        Nv21CropScaler().cropScale(source, 0, 4, 8, TrackingCropRegion(4, 2, 4, 2, 8, 4), 2, 2, out)
        assertArrayEquals(byteArrayOf(20, 22, 28, 30, 112, 113), out)

        // A box found in a 200x150 image of the crop maps back into the full frame.
        val crop = TrackingCropRegion(100, 40, 400, 300, 1000, 800)
        assertEquals(Rect(200f, 60f, 300f, 160f), crop.mapLocalRect(Rect(50f, 10f, 100f, 60f), 200, 150))

        // A person 288 px tall in 1000x800 gets a 500x400 crop centred on them; a tall one the full
        // frame; a crop is dropped after 1000 ms without a person.
        val cropper = TrackingCropper()
        cropper.updateStableCrop(PersonBox(Rect(480f, 256f, 520f, 544f), 1f), 1000, 800, 0L)
        assertEquals(TrackingCropRegion(250, 200, 500, 400, 1000, 800), cropper.getOrResetCrop(1000, 800))
        cropper.updateStableCrop(null, 1000, 800, 10L)
        cropper.updateStableCrop(null, 1000, 800, 1009L)
        assertEquals(250, cropper.getOrResetCrop(1000, 800).left)
        cropper.updateStableCrop(null, 1000, 800, 1010L)
        assertEquals(true, cropper.getOrResetCrop(1000, 800).isFullFrame)
        cropper.updateStableCrop(PersonBox(Rect(480f, 100f, 520f, 700f), 1f), 1000, 800, 0L)
        assertEquals(true, cropper.getOrResetCrop(1000, 800).isFullFrame)

        // Java reads the box centre from the packed long: x 520, y 240 in a 640x480 capture.
        val m = TrackingGeometry.toTrackerMeasurement(PersonBox(Rect(480f, 120f, 560f, 360f), 1f), 640, 480)!!
        assertEquals(listOf(0.625f, 0f, 0.5f), listOf(m.centerXNorm, m.centerYNorm, m.heightNorm))
    }

    @Test
    fun boxFitting() {
        fun lm(type: Int, x: Float, y: Float) = PoseLandmarkObservation(type, x, y, 0.9f)
        val body = listOf(
            lm(PoseLandmark.LEFT_SHOULDER, 360f, 200f), lm(PoseLandmark.RIGHT_SHOULDER, 280f, 200f),
            lm(PoseLandmark.LEFT_HIP, 350f, 300f), lm(PoseLandmark.RIGHT_HIP, 290f, 300f),
            lm(PoseLandmark.NOSE, 320f, 150f), lm(PoseLandmark.LEFT_ANKLE, 330f, 450f),
        )
        // A raised wrist far to the side does not move the box: head 150 - 18, ankle 450 + 8, padded
        // 3% above and 6% below; the width is 0.24 of the height, centred on the torso.
        val box = PoseBoxEstimator.estimateFromObservations(body + lm(PoseLandmark.LEFT_WRIST, 600f, 20f), 640, 480)!!
        assertEquals(280.88f, box.rect.left, 0.01f)
        assertEquals(122.22f, box.rect.top, 0.01f)
        assertEquals(359.12f, box.rect.right, 0.01f)
        assertEquals(477.56f, box.rect.bottom, 0.01f)
        assertNull(PoseBoxEstimator.estimateFromObservations(emptyList(), 640, 480))
        assertNull(PoseBoxEstimator.estimateFromObservations(listOf(lm(PoseLandmark.LEFT_WRIST, 1f, 1f)), 640, 480))

        // A box at the corner is shifted inside the frame and its score capped at 1.
        val corner = PoseBoxEstimator.makeBox(10f, 10f, 20f, 20f, 2f, 100, 100)
        assertEquals(PoseBoxMeasurement(Rect(0f, 0f, 40f, 40f), 1f), corner)

        // The tracked box is trimmed to the frame, and one under 24 px on a side is no person.
        val factory = TrackedBoxFactory()
        val tracked = factory.trackBox(PoseBoxMeasurement(Rect(-10f, 10f, 50f, 90f), 0.8f), 100, 80, 5L)!!
        assertEquals(Rect(0f, 10f, 50f, 80f), tracked.box.bounds)
        assertNull(factory.trackBox(PoseBoxMeasurement(Rect(0f, 0f, 20f, 90f), 0.8f), 100, 100, 5L))
    }

    @Test
    fun bufferPoolReusesReleasedBuffersOfTheSameSizeUpToCapacity() {
        val pool = BufferPool(capacity = 1)
        val a = pool.acquire(10)
        val b = pool.acquire(10)
        assertNotSame(a, b)
        pool.release(a)
        pool.release(b)
        assertNotSame(a, pool.acquire(12))
        assertSame(a, pool.acquire(10))
        assertNotSame(b, pool.acquire(10))
    }
}
