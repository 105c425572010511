/*
 * Checks how GimbalProfileRegistry resolves profile names and how the step profile maps a time to
 * a sample. A blank-padded name, an unknown name and null all resolve to the same profile
 * instance, which lasts 9 800 ms. Sampling crosses a segment boundary between 1 499 and 1 500 ms
 * and clamps the amplitude. At the total duration the sample is finished with zero command, and a
 * profile with no segments reports finished from time 0.
 */
package app.diagnostics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class GimbalIdentificationProfileTest {
    @Test
    fun stepProfileMapsTimeToSegmentsWithClampedAmplitude() {
        val profile = GimbalProfileRegistry.resolve(" STEP_V1 ")
        assertSame(profile, GimbalProfileRegistry.resolve("unknown"))
        assertSame(profile, GimbalProfileRegistry.resolve(null))
        assertEquals(9_800L, profile.totalDurationMs())

        // One millisecond before the boundary the sample is still in settle_0, with the time into
        // the segment equal to the total time. At 1 500 ms step_pos_1 starts at 0.
        assertEquals(GimbalIdentificationSample("settle_0", 0f, 1_499L, 1_499L, false), profile.sampleAt(1_499L, 0.2f))
        // 0.9 is clamped to 0.6 before scaling, 0.01 to 0.05.
        assertEquals(GimbalIdentificationSample("step_pos_1", 0.6f, 1_500L, 0L, false), profile.sampleAt(1_500L, 0.9f))
        assertEquals(-0.025f, profile.sampleAt(7_400L, 0.01f).commandNormalized, 1e-6f)
        val done = profile.sampleAt(9_800L, 0.5f)
        assertTrue(done.isFinished)
        assertEquals("done" to 0f, done.label to done.commandNormalized)
        assertTrue(GimbalIdentificationProfile("empty", 100L, emptyList()).sampleAt(0L, 0.5f).isFinished)
    }
}
