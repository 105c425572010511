/*
 * Builds one diagnostic sample per follow-loop frame when tracing is enabled, and logs an event
 * when the loop exits. The caller supplies the controller's outputs for the frame. Tracker
 * telemetry and the current stage come from providers, and live gimbal pitch and the last issued
 * stick command come from vehicle. Everything is timed against one render timestamp and handed to
 * traceSink. recordFrame opens a trace session when none exists, while recordLoopExit only writes
 * to a session that is already open.
 */
package com.talralor.minifollow.ui.follow.control

import android.os.SystemClock
import app.diagnostics.FollowControlTraceSample
import com.talralor.minifollow.dji.DjiBridge
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.tracking.TrackingGeometry.toLayoutMetrics
import com.talralor.minifollow.ui.model.FollowMode
import java.util.Locale

/**
 * Holds no state of its own, so each call reads fresh telemetry from providers and vehicle.
 */
internal class FollowTraceReporter(
    private val mode: FollowMode,
    private val providers: FollowControlProviders,
    private val vehicle: VirtualStickController,
    private val traceSink: FollowEventLogger
) {
    /**
     * Nullable control arguments are copied into the sample as they are, so a null means that
     * value was not computed this frame; the ground-distance fields default to null.
     */
    fun recordFrame(
        tracked: PersonBox?,
        layoutSizePx: Long,
        videoSizePx: Long,
        frameDtSeconds: Float,
        inferenceFps: Float,
        gimbalDebug: GimbalFollowDebugSnapshot,
        targetCyRefNorm: Float?,
        verticalError: Float?,
        yawErrorNorm: Float?,
        foreAft: Float?,
        lateral: Float?,
        yaw: Float?,
        vertical: Float?,
        groundDistanceMeters: Float? = null,
        groundBaseDistanceMeters: Float? = null,
        groundDistanceErrorMeters: Float? = null,
        extraFlags: List<String>,
        options: FollowControlOptions
    ) {
        // When tracing is off, no session is created and nothing is read.
        if (!options.traceEnabled) return
        // Locale.US keeps the lowercased mode name the same on every device locale, for example
        // under Turkish casing rules.
        val activeMode = mode.name.lowercase(Locale.US)
        // A frame may open the session, which is why a later loop exit can find one to log
        // against.
        val sessionId = providers.readTraceSessionId() ?: providers.ensureTraceSession(
            "follow", activeMode, "follow_loop"
        )
        // Every age below is measured against this one reading, so the ages are only meaningful if
        // the telemetry stamps use the same clock.
        val renderedAtNs = SystemClock.elapsedRealtimeNanos()
        val telemetry: PosePersonTracker.TrackerTelemetry? = providers.readTrackerTelemetry()
        val normalized = toLayoutMetrics(tracked, layoutSizePx, videoSizePx)
        // Zero or negative stamps count as absent and leave their ages null. For example, a render
        // at 5_000_000_000 ns and a measurement at 4_980_000_000 ns give (20_000_000 / 1e6) = 20
        // ms. A stamp later than the render time yields 0 rather than a negative age.
        val latestLocalizationAtNs = telemetry?.measurementAtNs?.takeIf { it > 0L }
        val localizationAgeMs = latestLocalizationAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        // The source-frame age is computed the same way as the measurement age.
        val latestFrameAtNs = telemetry?.sourceFrameAtNs?.takeIf { it > 0L }
        val frameAgeMs = latestFrameAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        // A sequence of zero or less is recorded as null, as is a non-positive inference duration.
        val locSeq = telemetry?.measurementSequence?.takeIf { it > 0L }
        val inferenceLatencyMs = telemetry?.inferenceDurationNs?.takeIf { it > 0L }?.let { it.toFloat() / 1_000_000f }
        // For example, frameDtSeconds 0.033 is logged as 33 ms.
        val loopDtMs = frameDtSeconds * 1_000f
        val liveGimbal = vehicle.readGimbalPitchTelemetry(600L)
        val livePitchCommand: DjiBridge.VirtualStickState = vehicle.stickState
        // A non-positive issue time leaves the command age null.
        val pitchCommandIssuedAtNs = livePitchCommand.issuedAtNs.takeIf { it > 0L }
        val pitchCommandAgeMs = pitchCommandIssuedAtNs?.let {
            ((renderedAtNs - it).toFloat() / 1_000_000f).coerceAtLeast(0f)
        }
        val currentStage = providers.currentStage().name.lowercase(Locale.US)
        // The controller's own pitch estimate wins, and live telemetry is used only when that
        // estimate is null.
        val pitchEstimateDeg = gimbalDebug.pitchEstimateDeg ?: liveGimbal?.pitchDeg
        // Milliseconds are scaled to nanoseconds to match the sample's other timestamp fields.
        val pitchTelemetryAtNs = liveGimbal?.let { it.capturedAtMs * 1_000_000L }
        val pitchTelemetryAgeMs = liveGimbal?.ageMs
        val trackNormX = normalized?.centerXNorm
        val trackNormY = normalized?.centerYNorm
        val trackNormHeight = normalized?.heightNorm
        val score = tracked?.score
        // foreAft and lateral are stored as vsPitch and vsRoll. gimbalPitchCmdDegPerSec comes from
        // the live stick state, whereas the requested command comes from gimbalDebug, so the two
        // can differ.
        traceSink.logSample(
            FollowControlTraceSample(
                sessionId = sessionId,
                mode = activeMode,
                stage = currentStage,
                loopAtNs = renderedAtNs,
                loopDtMs = loopDtMs,
                measurementAtNs = latestLocalizationAtNs,
                measurementAgeMs = localizationAgeMs,
                frameAtNs = latestFrameAtNs,
                frameAgeMs = frameAgeMs,
                measurementSequence = locSeq,
                inferenceMs = inferenceLatencyMs,
                trackingFps = inferenceFps,
                hasTarget = tracked != null,
                targetCxNorm = trackNormX,
                targetCyNorm = trackNormY,
                targetHeightNorm = trackNormHeight,
                targetScore = score,
                targetCyRefNorm = targetCyRefNorm,
                gimbalErrorNorm = verticalError,
                gimbalErrorRateNormPerSec = gimbalDebug.imageErrorRateNormPerSec,
                gimbalFilteredErrorNorm = gimbalDebug.filteredImageErrorNorm,
                gimbalFilteredErrorRateNormPerSec = gimbalDebug.filteredImageErrorRateNormPerSec,
                gimbalAngleRefDeg = gimbalDebug.targetPitchDeg,
                gimbalAngleRefRateDegPerSec = gimbalDebug.targetPitchRateDegPerSec,
                gimbalAngleErrorDeg = gimbalDebug.angleErrorDeg,
                yawErrorNorm = yawErrorNorm,
                gimbalPitchDeg = pitchEstimateDeg,
                gimbalPitchCapturedAtNs = pitchTelemetryAtNs,
                gimbalPitchAgeMs = pitchTelemetryAgeMs,
                gimbalPitchRateDegPerSec = gimbalDebug.pitchRateDegPerSec,
                gimbalPitchAccelDegPerSec2 = gimbalDebug.pitchAccelDegPerSec2,
                gimbalPitchCmdFeedbackDegPerSec = gimbalDebug.feedbackCommandDegPerSec,
                gimbalPitchCmdRequestedDegPerSec = gimbalDebug.commandDegPerSec,
                gimbalPitchCmdDegPerSec = livePitchCommand.pitchDegPerSec,
                gimbalPitchCmdIssuedAtNs = pitchCommandIssuedAtNs,
                gimbalPitchCmdAgeMs = pitchCommandAgeMs,
                gimbalPitchCmdAccelDegPerSec2 = gimbalDebug.commandAccelDegPerSec2,
                vsPitch = foreAft,
                vsRoll = lateral,
                vsYaw = yaw,
                vsVertical = vertical,
                groundDistanceMeters = groundDistanceMeters,
                groundBaseDistanceMeters = groundBaseDistanceMeters,
                groundDistanceErrorMeters = groundDistanceErrorMeters,
                flags = extraFlags
            )
        )
    }

    // Logs a loop-exit event for the current trace session, if one is open.
    fun recordLoopExit(options: FollowControlOptions) {
        if (!options.traceEnabled) return
        // The exit event never opens a session, so it is dropped when no session exists.
        val sessionId = providers.readTraceSessionId() ?: return
        traceSink.logEvent(
            sessionId,
            "follow_loop_exit",
            mapOf("mode" to mode.name.lowercase(Locale.US))
        )
    }
}
