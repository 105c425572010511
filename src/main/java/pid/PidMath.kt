/*
 * Runs one step of a PID controller with a low-pass filtered derivative, a leaky clamped integral,
 * anti-windup and an asymmetric slew-rate limit. Memory between steps lives in a mutable PidState
 * that stepPid reads first and overwrites at the end, so each control loop needs its own state and
 * steps must run in time order. resetState makes the next step behave like a first step, with no
 * derivative, no integral history and no slew limit.
 */
package pid

import kotlin.math.abs

private val DEFAULT_CONFIG = PidConfig(
    kp = 0.50f,
    ki = 0.14f,
    kd = 0.42f,
    integralLimit = 0.16f,
    outputLimit = 0.65f,
    derivativeFilter = 0.22f,
    slewRateLimit = 0.95f
)

fun defaultConfig(): PidConfig = DEFAULT_CONFIG

fun stepPid(
    state: PidState,
    error: Float,
    dtSeconds: Float,
    kp: Float,
    ki: Float,
    kd: Float,
    integralLimit: Float,
    outputLimit: Float,
    derivativeFilter: Float = 0.2f,
    slewRateLimitPerSecond: Float? = null
): Float {
    // Bounds dt to 1 ms..350 ms, e.g. a 2 s stall counts as 0.35 s, avoiding division by zero and
    // large integral jumps.
    val safeDt = dtSeconds.coerceIn(0.001f, 0.35f)
    val deltaError = if (state.initialized) error - state.previousError else 0f
    // The first step has zero derivative, so the initial error causes no kick.
    val rawDerivative = if (state.initialized) deltaError / safeDt else 0f
    val d = derivativeFilter.coerceIn(0f, 1f)

    // Low-pass filter on the derivative term
    val filteredDerivative = if (state.initialized) {
        state.derivative + d * (rawDerivative - state.derivative)
    } else {
        0f
    }

    // Leaky integral, clamped to the integral limit
    val integratedError = if (ki == 0f) {
        0f
    } else {
        // Example: dt 0.1 gives decay 0.988; with dt capped at 0.35 the decay never drops below
        // 0.958.
        val decay = (1f - safeDt * 0.12f).coerceIn(0.5f, 1f)
        val base = if (state.initialized) state.integral * decay else 0f
        (base + error * safeDt).coerceIn(-integralLimit, integralLimit)
    }

    val pTerm = kp * error
    val dTerm = kd * filteredDerivative
    val unclamped = pTerm + ki * integratedError + dTerm
    // Anti-windup: keep the previous integral while the output saturates in the error's direction
    val wouldGoOverLimitInSameDirection = (unclamped > outputLimit && error > 0f) ||
        (unclamped < -outputLimit && error < 0f)
    val safeIntegral = if (wouldGoOverLimitInSameDirection) state.integral else integratedError

    val rawOutput = (pTerm + ki * safeIntegral + dTerm).coerceIn(-outputLimit, outputLimit)
    // Slew rate limiting; moving back towards zero is allowed four times faster
    val limitedOutput = if (slewRateLimitPerSecond == null || !state.initialized) {
        rawOutput
    } else {
        val delta = rawOutput - state.previousOutput
        // Compares magnitudes, so going from 0.4 to -0.1 counts as a step back.
        val isStepBack = abs(rawOutput) < abs(state.previousOutput)
        val slewRate = if (isStepBack) slewRateLimitPerSecond * 4f else slewRateLimitPerSecond
        // Example: rate 0.95 and dt 0.1 give maxDelta 0.095, or 0.38 when shrinking.
        val maxDelta = (slewRate * safeDt).coerceAtLeast(0.001f)

        when {
            delta > maxDelta -> state.previousOutput + maxDelta
            delta < -maxDelta -> state.previousOutput - maxDelta
            else -> rawOutput
        }
    }

    state.integral = safeIntegral
    state.previousError = error
    state.derivative = filteredDerivative
    // Stores the slew-limited value, so the next step limits relative to the actual output.
    state.previousOutput = limitedOutput
    state.initialized = true
    return limitedOutput
}

fun PidState.resetState() {
    integral = 0f
    previousError = 0f
    derivative = 0f
    previousOutput = 0f
    initialized = false
}
