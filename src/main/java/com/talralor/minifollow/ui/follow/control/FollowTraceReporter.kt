package com.talralor.minifollow.ui.follow.control

import android.os.SystemClock
import com.talralor.minifollow.dji.DjiBridge
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.tracking.toLayoutMetrics
import com.talralor.minifollow.ui.model.FollowMode
import java.util.Locale

internal class FollowTraceReporter(
    private val mode: FollowMode,
    private val providers: FollowControlProviders,
    private val vehicle: VirtualStickController,
    private val traceSink: FollowEventLogger
) {
    /**
     * A disabled trace returns before any session is opened or telemetry is read.
     */
    fun recordFrame(
        tracked: PersonBox?,
        width: Long,
        height: Long,
        frameDtSeconds: Float,
        inferenceFps: Float,
        gimbalDebug: GimbalFollowDebugSnapshot,
        legBendOpen: Float?,
        verticalError: Float?,
        z: Float?,
        mountedDjiYawRateDeg: Float?,
        mfYaw: Float?,
        mfPitch: Float?,
        mfThrottle: Float?,
        vsPitchCmd10k: Float? = null,
        vsAlt10k: Float? = null,
        vsDistE2: Float? = null,
        extraFlags: List<String>,
        options: FollowControlOptions
    ) {
        if (!options.isTraceEnabled()) return
        val activeMode = mode.name.lowercase(Locale.US)
        // The first traced frame opens a session when none exists.
        val sessionId = providers.readTraceSessionId() ?: providers.ensureTraceSession(
            "follow", activeMode, "follow_loop"
        )
        val renderedAtNs = SystemClock.elapsedRealtimeNanos()
        val telemetry: PosePersonTracker.TrackerTelemetry = providers.readTrackerTelemetry()
        val normalized = toLayoutMetrics(tracked, width, height)
        // Zero timestamps and counters are treated as absent rather than as age measured from
        // zero.
        val latestLocalizationAtNs = telemetry.latestLocalizationAtNs.takeIf { it > 0L }
        val localizationAgeMs = latestLocalizationAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        val latestFrameAtNs = telemetry.latestFrameAtNs.takeIf { it > 0L }
        val frameAgeMs = latestFrameAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        val locSeq = telemetry.localizationSeq.takeIf { it > 0L }
        val inferenceLatencyMs = telemetry.inferenceLatencyNs.takeIf { it > 0L }?.let { it.toFloat() / 1_000_000f }
        val loopDtMs = frameDtSeconds * 1_000f
        val liveGimbal = vehicle.readGimbalPitchTelemetry(maxAgeMs = 600L)
        val livePitchCommand: DjiBridge.VirtualStickState = vehicle.stickState
        val pitchCommandIssuedAtNs = livePitchCommand.issuedAtNs.takeIf { it > 0L }
        val pitchCommandAgeMs = pitchCommandIssuedAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        val currentStage = providers.currentStage().name.lowercase(Locale.US)
        // The debug estimate wins over the live gimbal reading, which is only a fallback.
        val pitchEstimateDeg = gimbalDebug.pitchEstimateDeg ?: liveGimbal?.pitchDeg
        // Converts milliseconds to nanoseconds to match the other timestamp fields.
        val pitchTelemetryAtNs = liveGimbal?.let { it.capturedAtMs * 1_000_000L }
        val pitchTelemetryAgeMs = liveGimbal?.ageMs
        val trackNormX = normalized?.getCenterXNormValue()
        val trackNormY = normalized?.getCenterYNormValue()
        val trackNormHeight = normalized?.getHeightNormValue()
        val score = tracked?.scoreValue()
        traceSink.handleCommand(
            FollowControlTrace.FollowControlTraceSample(
                sessionId = sessionId,
                mode = activeMode,
                stage = currentStage,
                renderedAtNs = renderedAtNs,
                loopDtMs = loopDtMs,
                latestLocalizationAtNs = latestLocalizationAtNs,
                localizationAgeMs = localizationAgeMs,
                latestFrameAtNs = latestFrameAtNs,
                frameAgeMs = frameAgeMs,
                locSeq = locSeq,
                inferenceLatencyMs = inferenceLatencyMs,
                inferenceFps = inferenceFps,
                trackDetected = tracked != null,
                trackNormX = trackNormX,
                trackNormY = trackNormY,
                trackNormHeight = trackNormHeight,
                trackScore = score,
                legBendOpenDeg = legBendOpen,
                verticalErrorNorm = verticalError,
                curveRateNormPerSec = gimbalDebug.imageErrorRateNormPerSec,
                filteredVerticalErrorNorm = gimbalDebug.filteredImageErrorNorm,
                filteredCurveRateNormPerSec = gimbalDebug.filteredImageErrorRateNormPerSec,
                targetPitchDeg = gimbalDebug.targetPitchDeg,
                targetPitchRateDegPerSec = gimbalDebug.targetPitchRateDegPerSec,
                pitchErrorDeg = gimbalDebug.angleErrorDeg,
                verticalDistanceNorm = z,
                pitchDeg = pitchEstimateDeg,
                pitchCapturedAtNs = pitchTelemetryAtNs,
                pitchAgeMs = pitchTelemetryAgeMs,
                pitchEstimateRateDegPerSec = gimbalDebug.pitchRateDegPerSec,
                pitchEstimateAccelDegPerSec2 = gimbalDebug.pitchAccelDegPerSec2,
                pitchFeedforwardDegPerSec = gimbalDebug.feedbackCommandDegPerSec,
                pitchCommandDegPerSec = gimbalDebug.commandDegPerSec,
                pitchAxisCurrentDegPerSec = livePitchCommand.pitchDegPerSec,
                pitchCommandIssuedAtNs = pitchCommandIssuedAtNs,
                pitchCommandAgeMs = pitchCommandAgeMs,
                pitchCommandAccelDegPerSec2 = gimbalDebug.commandAccelDegPerSec2,
                yawErrorDeg = mountedDjiYawRateDeg,
                cameraRollCommandDegPerSec = mfYaw,
                tiltUpCommandDegPerSec = mfPitch,
                verticalAutomationStatus = mfThrottle,
                vsPitchCmd10k = vsPitchCmd10k,
                vsAlt10k = vsAlt10k,
                vsDistE2 = vsDistE2,
                flags = extraFlags
            )
        )
    }

    // Logs a loop-exit event for the current trace session, if one is open.
    fun recordLoopExit(options: FollowControlOptions) {
        if (!options.isTraceEnabled()) return
        // Exit is logged only into an existing session and never opens one.
        val sessionId = providers.readTraceSessionId() ?: return
        traceSink.logEvent(
            sessionId = sessionId,
            eventType = "follow_loop_exit",
            data = mapOf("mode" to mode.name.lowercase(Locale.US))
        )
    }
}
