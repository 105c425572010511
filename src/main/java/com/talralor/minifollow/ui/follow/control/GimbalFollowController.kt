/*
 * Turns a normalized image error and gimbal pitch telemetry into a pitch rate command each tick,
 * using a PD law on the angle between a target pitch and the measured pitch. step updates the
 * measured pitch, sets the target from the input, filters the error derivative, clamps the result
 * and then records history for the next tick. The previous* fields carry state between calls, so
 * step must run in sequence with the real elapsed dt. resetAll and holdTargetAtMeasured clear that
 * state when tracking stops, and every return is a GimbalFollowDebugSnapshot with the command plus
 * diagnostics.
 */
package com.talralor.minifollow.ui.follow.control

import com.talralor.minifollow.dji.DjiBridge

class GimbalFollowController(
    private val readFallbackPitchTelemetry: () -> DjiBridge.GimbalTelemetry? = DjiVehicle::readLastKnownGimbalPitchTelemetry
) {

    /**
     * Last pitch reading clamped to the configured range, or an extrapolation of it while
     * telemetry is missing.
     */
    private var measuredPitch = 0f
    private var targetPitch = 0f
    /**
     * False until any telemetry arrives; until then step returns inactive output and snapshots
     * carry no pitch.
     */
    private var hasPitchReading = false
    private var targetPitchRate = 0f
    /**
     * Angle error divided by the half-screen sweep, in the same units as pitchInput.
     */
    private var filteredImageError = 0f

    /**
     * False on the first active tick after any reset, so the derivative and target rate start at 0
     * instead of using stale history.
     */
    private var hasPreviousStep = false
    private var previousImageError = 0f
    private var previousFilteredImageError = 0f
    private var previousAngleError = 0f
    private var previousMeasuredPitch = 0f
    private var previousTargetPitch = 0f
    private var previousPitchVelocity = 0f
    private var derivativeFiltered = 0f
    private var imageErrorRate = 0f
    private var filteredImageErrorRate = 0f
    private var pitchAcceleration = 0f
    private var rawFeedbackCommand = 0f
    /**
     * Last output rate; it drives pitch extrapolation when telemetry drops out.
     */
    private var feedforwardRate = 0f
    private var feedforwardRateDelta = 0f

    /**
     * Always the default config; sweep, pitch limits, margin, command limit and filter tau are all
     * read from it.
     */
    private val gimbalLimits: GimbalFollowConfig = GimbalFollowDefaults.defaultConfig

    fun step(
        dt: Float,
        pitchInput: Float,
        tuning: SimplePDTuning,
        telemetry: DjiBridge.GimbalTelemetry?,
        windowActive: Boolean,
        pipMode: Boolean,
    ): GimbalFollowDebugSnapshot {
        // Clamping dt to 1–250 ms keeps a zero or stalled tick from blowing up the rate and
        // derivative terms.
        val dtSec = dt.coerceIn(0.001f, 0.25f)
        val hasFreshTelemetry = telemetry != null
        // The fallback telemetry is only read until a first pitch reading exists.
        updateMeasuredPitch(telemetry ?: if (!hasPitchReading) readFallbackPitchTelemetry() else null, dtSec)
        // With no reading ever, all state is cleared and the command is 0, but the clamped input
        // is still reported.
        if (!hasPitchReading) {
            resetAll()
            val cleanPitchInput = pitchInput.coerceIn(-1.5f, 1.5f)
            return buildOutput(
                active = false,
                freshTelemetry = false,
                imageErrorNorm = cleanPitchInput,
                angleErrorDeg = null,
                commandDegPerSec = 0f
            )
        }

        // Outside the window the target tracks the measured pitch and history is cleared, so
        // re-entry starts without a derivative kick.
        if (!windowActive) {
            holdTargetAtMeasured()
            val cleanPitchInput = pitchInput.coerceIn(-1.5f, 1.5f)
            return buildOutput(
                active = false,
                freshTelemetry = hasFreshTelemetry,
                imageErrorNorm = cleanPitchInput,
                angleErrorDeg = 0f,
                commandDegPerSec = 0f
            )
        }

        // Input is capped at ±1.5 half-screens, so 2.0 is treated as 1.5.
        val cleanPitchInput = pitchInput.coerceIn(-1.5f, 1.5f)

        // This clears hasPreviousStep on every tick in pipMode, so the target rate and derivative
        // below stay 0 there.
        if (pipMode) {
            holdTargetAtMeasured()
        }

        val dtc = dtSec.coerceAtLeast(0.001f)
        // For example, with a 20° sweep, a measured pitch of -30° and input 0.5, the target is
        // -20°.
        targetPitch = (measuredPitch + gimbalLimits.readHalfScreenSweepDeg() * cleanPitchInput)
            .coerceIn(gimbalLimits.readPitchMinDeg(), gimbalLimits.readPitchMaxDeg())

        val angleErrorDeg = targetPitch - measuredPitch
        // This equals the input unless the pitch clamp cut the target short: input 0.5 with a 20°
        // sweep but only 5° of headroom gives 0.25. A zero sweep yields 0 instead of a division by
        // zero.
        filteredImageError = if (gimbalLimits.readHalfScreenSweepDeg() > 0f) angleErrorDeg / gimbalLimits.readHalfScreenSweepDeg() else 0f

        val commandLimit = gimbalLimits.readCommandLimitDegPerSec()
        // Reported only in the snapshot; it does not feed the command.
        targetPitchRate = if (hasPreviousStep) {
            ((targetPitch - previousTargetPitch) / dtc).coerceIn(-commandLimit, commandLimit)
        } else {
            0f
        }

        val derivativeRaw = if (hasPreviousStep) (angleErrorDeg - previousAngleError) / dtc else 0f
        // First-order low-pass factor: with tau and dt both 0.05 s, alpha is 0.5, so each tick
        // moves halfway toward the raw derivative.
        val alpha = dtc / (gimbalLimits.readDerivativeFilterTauSec() + dtc)
        derivativeFiltered = if (hasPreviousStep) {
            derivativeFiltered + alpha * (derivativeRaw - derivativeFiltered)
        } else {
            0f
        }

        // The P term shapes the normalized error with gamma and scales it back to degrees by the
        // sweep; the D term adds kd times the filtered derivative.
        val feedbackRaw = tuning.kp * SignedPower.signedPow(filteredImageError, tuning.gamma) * gimbalLimits.readHalfScreenSweepDeg() +
            tuning.kd * derivativeFiltered
        val clampedFeedback = feedbackRaw.coerceIn(-commandLimit, commandLimit)
        // No command that would push further into a pitch limit.
        val pushingLower = measuredPitch <= gimbalLimits.readPitchMinDeg() + gimbalLimits.readPitchLimitMarginDeg() && clampedFeedback < 0f
        val pushingUpper = measuredPitch >= gimbalLimits.readPitchMaxDeg() - gimbalLimits.readPitchLimitMarginDeg() && clampedFeedback > 0f
        val feedback = if (pushingLower || pushingUpper) 0f else clampedFeedback
        // The snapshot keeps the unclamped value so that saturation shows beside the final
        // command.
        rawFeedbackCommand = feedbackRaw

        // Runs only after the command is decided, storing this tick's values as the previous ones
        // for the next call.
        recordHistory(
            dt = dtc,
            pitchInput = cleanPitchInput,
            filteredImageError = filteredImageError,
            angleErrorDeg = angleErrorDeg,
            finalRate = feedback
        )

        return buildOutput(
            active = true,
            freshTelemetry = hasFreshTelemetry,
            imageErrorNorm = cleanPitchInput,
            angleErrorDeg = angleErrorDeg,
            commandDegPerSec = feedback
        )
    }

    /**
     * Also clears hasPitchReading, so the next step reads the fallback telemetry again.
     */
    fun resetAll() {
        measuredPitch = 0f
        targetPitch = 0f
        hasPitchReading = false
        filteredImageError = 0f
        derivativeFiltered = 0f
        hasPreviousStep = false
        resetTrackingState(resetFeedforward = true)
    }

    /**
     * Keeps the pitch reading but zeroes the target offset, filters and history; before a first
     * reading it does nothing.
     */
    fun holdTargetAtMeasured() {
        if (!hasPitchReading) return
        targetPitch = measuredPitch
        targetPitchRate = 0f
        derivativeFiltered = 0f
        hasPreviousStep = false
        filteredImageError = 0f
        resetTrackingState(resetFeedforward = true)
    }

    /**
     * Previous pitch and target are set to the current values, not zero, so the first rates after
     * a reset are measured from the present position. Every caller here passes true.
     */
    fun resetTrackingState(resetFeedforward: Boolean) {
        previousImageError = 0f
        previousFilteredImageError = 0f
        previousAngleError = 0f
        previousMeasuredPitch = measuredPitch
        previousTargetPitch = targetPitch
        imageErrorRate = 0f
        filteredImageErrorRate = 0f
        targetPitchRate = 0f
        previousPitchVelocity = 0f
        pitchAcceleration = 0f
        rawFeedbackCommand = 0f
        feedforwardRateDelta = 0f
        if (resetFeedforward) {
            feedforwardRate = 0f
        }
    }

    /**
     * A missing reading before the first one leaves all state unchanged.
     */
    fun updateMeasuredPitch(telemetry: DjiBridge.GimbalTelemetry?, dt: Float) {
        val sanitizedPitch = telemetry?.pitchDeg
        if (sanitizedPitch != null) {
            measuredPitch = sanitizedPitch.coerceIn(gimbalLimits.readPitchMinDeg(), gimbalLimits.readPitchMaxDeg())
            hasPitchReading = true
        } else if (hasPitchReading) {
            // Without a reading, extrapolate from the last commanded rate.
            measuredPitch = (measuredPitch + feedforwardRate * dt).coerceIn(gimbalLimits.readPitchMinDeg(), gimbalLimits.readPitchMaxDeg())
        }
    }

    /**
     * Rates are finite differences against the stored values, which are then overwritten; pitch
     * moving from -10° to -9° in 0.05 s gives 20 °/s.
     */
    fun recordHistory(dt: Float, pitchInput: Float, filteredImageError: Float, angleErrorDeg: Float, finalRate: Float) {
        val dtc = dt.coerceAtLeast(0.001f)
        imageErrorRate = (pitchInput - previousImageError) / dtc
        filteredImageErrorRate = (filteredImageError - previousFilteredImageError) / dtc
        val measuredPitchRate = (measuredPitch - previousMeasuredPitch) / dtc
        pitchAcceleration = (measuredPitchRate - previousPitchVelocity) / dtc
        previousPitchVelocity = measuredPitchRate
        feedforwardRateDelta = (finalRate - feedforwardRate) / dtc

        previousImageError = pitchInput
        previousFilteredImageError = filteredImageError
        previousAngleError = angleErrorDeg
        previousMeasuredPitch = measuredPitch
        previousTargetPitch = targetPitch
        feedforwardRate = finalRate
        hasPreviousStep = true
    }

    private fun buildOutput(
        active: Boolean,
        freshTelemetry: Boolean,
        imageErrorNorm: Float,
        angleErrorDeg: Float?,
        commandDegPerSec: Float
    ): GimbalFollowDebugSnapshot {
        // Pitch estimate and target are null until a reading exists; the rate fields come from the
        // last recorded history.
        return GimbalFollowDebugSnapshot(
            active = active,
            freshTelemetry = freshTelemetry,
            pitchEstimateDeg = measuredPitch.takeIf { hasPitchReading },
            targetPitchDeg = targetPitch.takeIf { hasPitchReading },
            targetPitchRateDegPerSec = targetPitchRate,
            angleErrorDeg = angleErrorDeg,
            imageErrorNorm = imageErrorNorm,
            imageErrorRateNormPerSec = imageErrorRate,
            filteredImageErrorNorm = filteredImageError,
            filteredImageErrorRateNormPerSec = filteredImageErrorRate,
            pitchRateDegPerSec = previousPitchVelocity,
            pitchAccelDegPerSec2 = pitchAcceleration,
            feedbackCommandDegPerSec = rawFeedbackCommand,
            commandDegPerSec = commandDegPerSec,
            commandAccelDegPerSec2 = feedforwardRateDelta
        )
    }
}
