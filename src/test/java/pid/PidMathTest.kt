package pid

import org.junit.Assert.assertEquals
import org.junit.Test

class PidMathTest {
    @Test
    fun firstStepHasNoDerivativeThenSlewAndOutputLimitsApply() {
        val state = PidState()
        // First step: proportional plus the integral of one step, no derivative, no slew limit.
        assertEquals(0.5f * 0.2f + 0.1f * (0.2f * 0.1f), stepPid(state, 0.2f, 0.1f, 0.5f, 0.1f, 1f, 1f, 1f, 1f, 0.5f), 1e-6f)
        // A jump in error is held to 0.5/s x 0.1 s away from zero...
        val up = stepPid(state, 0.8f, 0.1f, 0.5f, 0.1f, 1f, 1f, 1f, 1f, 0.5f)
        assertEquals(state.previousOutput, up)
        assertEquals(0.102f + 0.05f, up, 1e-5f)
        // ...but may fall back towards zero four times faster (0.2 per step): only the leaky
        // integral remains.
        assertEquals(0.1f * 0.02f * 0.988f, stepPid(state, 0f, 0.1f, 0.5f, 0.1f, 0f, 1f, 1f, 1f, 0.5f), 1e-6f)

        // Saturated in the error's direction: the output is clamped and the integral is not wound up.
        val saturated = PidState()
        assertEquals(0.3f, stepPid(saturated, 2f, 0.1f, 1f, 1f, 0f, 5f, 0.3f), 0f)
        assertEquals(0f, saturated.integral, 0f)
        saturated.resetState()
        assertEquals(PidState(), saturated)
    }
}
