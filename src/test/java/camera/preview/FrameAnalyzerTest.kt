package camera.preview

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FrameAnalyzerTest {
    private fun frame(width: Int, height: Int, luma: (Int, Int) -> Int) =
        ByteArray(width * height) { i -> luma(i % width, i / width).toByte() }

    @Test
    fun lumaCheckAcceptsVisibleDetailAndRejectsBlackOrShortFrames() {
        val bright = frame(64, 48) { _, _ -> 120 }
        assertTrue(FrameAnalyzer.analyzeLuma(bright, 0, 64, 48, 64, 0f, false))
        // A buffer one row short of stride x height is refused.
        assertFalse(FrameAnalyzer.analyzeLuma(bright.copyOf(64 * 47), 0, 64, 48, 64, 0f, false))

        val black = frame(64, 48) { _, _ -> 0 }
        assertFalse(FrameAnalyzer.analyzeLuma(black, 0, 64, 48, 64, -3f, true))

        // A flat grey frame passes only once a low EV is requested.
        val grey = frame(64, 48) { _, _ -> 45 }
        assertFalse(FrameAnalyzer.analyzeLuma(grey, 0, 64, 48, 64, 0f, false))
        assertTrue(FrameAnalyzer.analyzeLuma(grey, 0, 64, 48, 64, -3f, false))
    }
}
