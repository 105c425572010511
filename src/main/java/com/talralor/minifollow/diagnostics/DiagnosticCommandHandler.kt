/*
 * Turns each DiagnosticCommand into effects on the shared follow-trace states, the
 * AnalyticsTracker and the VirtualStickController. handle applies the parts of one command in a
 * fixed order, so a single command can open a trace, mark it and start an identification run that
 * logs into that same trace. The two background jobs are kept in fields so that a later command
 * can cancel them.
 */
package com.talralor.minifollow.diagnostics

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import app.bridge.AnalyticsTracker
import app.diagnostics.DiagnosticCommand
import app.diagnostics.DiagnosticSyncMarker
import app.diagnostics.GimbalIdentificationRequest
import app.diagnostics.GimbalIdentificationSample
import app.diagnostics.GimbalIdentificationTraceSample
import app.diagnostics.GimbalProfileRegistry
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.PosePersonTracker
import com.talralor.minifollow.tracking.TrackingGeometry
import com.talralor.minifollow.ui.follow.control.DjiVehicle
import com.talralor.minifollow.ui.follow.control.GimbalFollowDefaults
import com.talralor.minifollow.ui.follow.control.VirtualStickController
import com.talralor.minifollow.ui.follow.control.toPackedSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Carries out each diagnostic command as it arrives: trace on or off (durable files, a TTL that
 * turns it off again), the sync marker written into the open trace, a gimbal identification run
 * or its stop, and the follow action, which goes to onFollowAction. The trace state is the same
 * toggle and session id the follow loop traces with. The TTL and identification run in scope.
 */
internal class DiagnosticCommandHandler(
    private val scope: CoroutineScope,
    private val traceWriter: AnalyticsTracker,
    private val followTraceEnabled: MutableState<Boolean>,
    private val followTraceSessionId: MutableState<String?>,
    private val readPerson: () -> PersonBox?,
    private val readVideoSize: () -> IntSize?,
    private val readLayoutSize: () -> IntSize,
    private val readTrackerTelemetry: () -> PosePersonTracker.TrackerTelemetry?,
    private val onFollowAction: (FollowDiagnosticAction) -> Unit,
    private val vehicle: VirtualStickController = DjiVehicle,
) {
    /**
     * This is the TTL timer of the current trace. A new start cancels it and replaces it, and a
     * stop cancels it, so a timer from an earlier start does not end a later trace.
     */
    private var traceTtlJob: Job? = null
    /**
     * This is the identification coroutine that is running, or null. A new request or a stop
     * command cancels it.
     */
    private var identificationJob: Job? = null

    /**
     * The trace is started or stopped before the marker is written, so a marker in the same
     * command lands in the new session. The identification stop runs before any start, so a
     * command carrying both ends with the new run active. A null traceEnabled leaves the trace as
     * it is.
     */
    fun handle(command: DiagnosticCommand) {
        when (command.traceEnabled) {
            true -> startTrace(command)
            false -> stopTrace()
            null -> Unit
        }
        command.syncMarker?.let(::writeSyncMarker)
        if (command.stopIdentification) stopIdentification()
        command.gimbalIdentification?.let(::startIdentification)
        command.followAction?.let(onFollowAction)
    }

    // The session is named after the link's label, else after the command.
    private fun startTrace(command: DiagnosticCommand) {
        val sessionId = command.sessionLabel ?: "diag_${command.id}"
        traceWriter.startSession(sessionId, command.traceDurable)
        followTraceSessionId.value = sessionId
        followTraceEnabled.value = true
        // The old timer is cancelled first. A command without a TTL therefore leaves traceTtlJob
        // null, and the trace stays open until a stop command arrives.
        traceTtlJob?.cancel()
        traceTtlJob = command.traceTtlSec?.let { ttlSec ->
            scope.launch {
                // For example, traceTtlSec 30 waits 30 000 ms and then calls stopTrace, just as a
                // stop command would.
                delay(ttlSec * 1_000L)
                stopTrace()
            }
        }
    }

    private fun stopTrace() {
        traceTtlJob?.cancel()
        traceTtlJob = null
        // The id is read before the states are cleared, so stopSession receives the session being
        // ended, or null if none was open.
        traceWriter.stopSession(followTraceSessionId.value)
        followTraceSessionId.value = null
        followTraceEnabled.value = false
    }

    // Every record carries the device clocks, so the marker lines host and device times up.
    private fun writeSyncMarker(marker: DiagnosticSyncMarker) {
        // With no open trace the marker is dropped, not queued.
        val sessionId = followTraceSessionId.value ?: return
        traceWriter.logEvent(
            sessionId,
            "sync_marker",
            mapOf("marker" to marker.name, "host_epoch_ns" to marker.hostEpochNs, "host_mono_ns" to marker.hostMonoNs)
        )
    }

    // Plays the profile through the gimbal pitch speed, one sample per period, each traced.
    private fun startIdentification(request: GimbalIdentificationRequest) {
        // The previous run is cancelled; its finally block still sends a zero pitch command.
        identificationJob?.cancel()
        val profile = GimbalProfileRegistry.resolve(request.profileId)
        // The run joins the open trace if there is one. Otherwise it asks the writer for an id,
        // passing the session-id state itself along with "gimbal", the profile id and the label,
        // or "ident" when there is no label.
        val sessionId = followTraceSessionId.value
            ?: traceWriter.createTraceSessionId(followTraceSessionId, "gimbal", profile.id, request.sessionLabel ?: "ident")
        // The limit is read once when the run starts, not on every sample.
        val commandLimit = GimbalFollowDefaults.defaultConfig.readCommandLimitDegPerSec()
        identificationJob = scope.launch {
            try {
                var elapsedMs = 0L
                while (true) {
                    val sample = profile.sampleAt(elapsedMs, request.amplitudeNormalized)
                    // For example, a normalized command of 0.5 with a 60 deg/s limit sends 30
                    // deg/s, and -0.5 sends -30 deg/s.
                    val commandDegPerSec = sample.commandNormalized * commandLimit
                    vehicle.setPitchCommand(commandDegPerSec)
                    traceWriter.logGimbalIdent(traceSample(sessionId, profile.id, sample, commandDegPerSec))
                    // The finishing sample is still sent and logged before the loop stops.
                    // elapsedMs advances by the nominal period, not by measured time, so it
                    // follows the profile's timeline, while loopAtNs in each trace sample records
                    // the real clock.
                    if (sample.isFinished) break
                    delay(profile.samplePeriodMs)
                    elapsedMs += profile.samplePeriodMs
                }
            } finally {
                // This runs on a normal finish and on cancellation, so a finished or stopped run
                // leaves a zero pitch command.
                vehicle.setPitchCommand(0f)
            }
        }
    }

    private fun stopIdentification() {
        identificationJob?.cancel()
        identificationJob = null
    }

    private fun traceSample(
        sessionId: String,
        profileId: String,
        sample: GimbalIdentificationSample,
        commandDegPerSec: Float,
    ): GimbalIdentificationTraceSample {
        // Every age in this sample is measured against this one reading.
        val nowNs = SystemClock.elapsedRealtimeNanos()
        // A null reading leaves the gimbal pitch and its age null in the trace.
        val gimbal = vehicle.readGimbalPitchTelemetry(200L)
        val telemetry = readTrackerTelemetry()
        val person = readPerson()
        // With no video size, 0L is passed as the packed size. A null result leaves the target
        // fields null.
        val target = TrackingGeometry.toLayoutMetrics(
            person, readLayoutSize().toPackedSize(), readVideoSize()?.toPackedSize() ?: 0L
        )
        return GimbalIdentificationTraceSample(
            sessionId = sessionId,
            profileId = profileId,
            phase = sample.label,
            loopAtNs = nowNs,
            elapsedMs = sample.elapsedMs,
            phaseElapsedMs = sample.phaseElapsedMs,
            commandNormalized = sample.commandNormalized,
            commandDegPerSec = commandDegPerSec,
            gimbalPitchDeg = gimbal?.pitchDeg,
            gimbalPitchAgeMs = gimbal?.ageMs,
            commandAgeMs = ageMs(nowNs, vehicle.stickState.issuedAtNs),
            measurementAgeMs = telemetry?.let { ageMs(nowNs, it.measurementAtNs) },
            frameAgeMs = telemetry?.let { ageMs(nowNs, it.sourceFrameAtNs) },
            inferenceMs = telemetry?.inferenceDurationNs?.takeIf { it > 0L }?.let { it / 1_000_000f },
            targetCyNorm = target?.centerYNorm,
            targetHeightNorm = target?.heightNorm,
            targetScore = person?.score,
        )
    }

    // A zero timestamp means no reading yet, so it has no age.
    private fun ageMs(nowNs: Long, atNs: Long): Float? =
        atNs.takeIf { it > 0L }?.let { ((nowNs - it) / 1_000_000f).coerceAtLeast(0f) }
}
