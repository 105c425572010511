package com.talralor.minifollow.ui.follow.control

import android.os.SystemClock
import android.util.Log
import androidx.compose.ui.unit.IntSize
import com.talralor.minifollow.tracking.TrackingGeometry
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import pid.CameraInfo
import pid.FollowReference
import pid.PidState
import pid.buildSample
import pid.defaultConfig
import pid.resetState
import pid.stepPid
import pid.toPidFeedback
import kotlin.coroutines.resume

/**
 * One follow run. run() enables the virtual stick, then every tick turns the tracked person into
 * a gimbal pitch rate and virtual-stick velocities (fore-aft and lateral m/s, yaw deg/s clockwise,
 * vertical m/s up): gimbal pitch and yaw keep the person framed at the reference, fore-aft holds the
 * reference size in Full mode only, and the manual sticks and relief tracking are blended in.
 * Cancelling run(), a rejected command or an error stops the sticks and disables the virtual stick.
 */
class FollowControlLoop(
    private val mode: FollowMode,
    private val reference: FollowReference,
    private val camera: CameraInfo?,
    private val deps: FollowControlDependencies,
) {
    private val providers = deps.providers
    private val sinks = deps.sinks
    private val vehicle = deps.vehicle
    private val gimbal = GimbalFollowController(vehicle::readLastKnownGimbalPitchTelemetry)
    private val smoother = GimbalCommandSmoother()
    private val reporter = FollowTraceReporter(mode, providers, vehicle, deps.traceSink)
    private val yawPid = PidState()
    private val distancePid = PidState()
    private var terrain = TerrainFollowState()
    private var lockedOn = false

    suspend fun run() {
        sinks.setFollowMode(mode)
        sinks.setFollowReference(reference)
        camera?.let(sinks.setFollowSnapshot)
        sinks.setFollowStage(FollowStage.Armed)
        try {
            val refusal = enableVirtualStick()
            if (refusal != null) {
                sinks.setFollowError("${deps.strings.startRefused} $refusal")
                return
            }
            var lastTickNs = SystemClock.elapsedRealtimeNanos()
            do {
                delay(TICK_MS)
                val nowNs = SystemClock.elapsedRealtimeNanos()
                val dtSec = (nowNs - lastTickNs) / 1_000_000_000f
                lastTickNs = nowNs
            } while (tick(dtSec, nowNs))
            sinks.setFollowError(deps.strings.holdControlsTitle)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            sinks.setFollowError("${deps.strings.holdControlsTitle}: ${e.message}")
        } finally {
            vehicle.stopSticks()
            vehicle.disableVirtualStick()
            sinks.setLocked(false)
            sinks.setFollowStage(FollowStage.Idle)
            reporter.recordLoopExit(providers.readOptions())
        }
    }

    // Null once the virtual stick is enabled, else the aircraft's refusal message.
    private suspend fun enableVirtualStick(): String? {
        if (vehicle.isVirtualStickEnabled()) return null
        return suspendCancellableCoroutine { continuation ->
            vehicle.enableVirtualStick { success, message ->
                if (continuation.isActive) continuation.resume(if (success) null else message ?: "")
            }
        }
    }

    // One control step; false when the aircraft rejected the stick command.
    private fun tick(dtSec: Float, nowNs: Long): Boolean {
        val options = providers.readOptions()
        val person = providers.readPerson()
        val layoutPx = providers.readLayoutSize().toPackedSize()
        val videoPx = providers.readVideoSize()?.toPackedSize() ?: 0L
        val fps = sanitizeNonNegative(providers.readTrackingFps())
        val flying = providers.isFlying()
        val sample = buildSample(person, layoutPx, videoPx, if (fps > 0f) 1f / fps else dtSec, nowNs / 1_000_000_000L)
        val tracking = sample != null && flying

        if (tracking != lockedOn) {
            lockedOn = tracking
            sinks.setLocked(tracking)
            sinks.setFollowStage(if (tracking) FollowStage.Following else FollowStage.Armed)
            if (tracking) Log.i(TAG, deps.strings.startedToast)
        }
        sample?.let { sinks.setFollowSnapshot(it.toPidFeedback()) }

        // Gimbal: a person above the framing line (negative image error) tilts the camera up.
        val cyError = TrackingGeometry.toLayoutMetrics(person, layoutPx, videoPx)?.let { it.centerYNorm - FRAMING_CY_REF }
        val gimbalDebug = gimbal.step(
            dt = dtSec,
            pitchInput = -(cyError ?: 0f),
            tuning = options.gimbalTuning ?: DEFAULT_GIMBAL_TUNING,
            telemetry = vehicle.readGimbalPitchTelemetry(200L),
            windowActive = tracking && !options.manualGimbalFramingEnabled,
            pipMode = false,
        )
        if (!options.manualGimbalFramingEnabled) vehicle.setPitchCommand(gimbalDebug.commandDegPerSec)

        // Yaw in both modes, distance in Full mode only; both reset while they are not active.
        val yawActive = isFollowActive(tracking, mode, allowPartial = true)
        val distanceActive = isFollowActive(tracking, mode, allowPartial = false)
        val yawError = applyDeadbandIfActive(true, yawActive, (sample?.centerXNormValue ?: 0f) - reference.centerXNorm)
        // A person smaller than the reference is farther away than at the start: move forward.
        val distanceError = applyDeadbandIfActive(
            true, distanceActive, -ErrorMath.relativeError(sample?.heightNormValue ?: 0f, reference.heightNorm)
        )
        if (!yawActive) yawPid.resetState()
        if (!distanceActive) distancePid.resetState()
        val autoYaw = if (yawActive) step(yawPid, yawError, dtSec, options.yawTuning) * SignedPower.maxRate else 0f
        val autoForeAft = if (distanceActive) step(distancePid, distanceError, dtSec, options.translationTuning) * SignedPower.gainScale else 0f

        // Relief tracking holds the height above ground latched at its first valid reading.
        val groundDistance = vehicle.readGroundDistanceMeters()
        terrain = updateState(terrain, options.reliefTrackingEnabled && flying, groundDistance)

        // A commanded manual axis replaces the automatic one and restarts its controller.
        val input = providers.readManualInput()
        val manual = smoother.update(input, options, flying)
        val foreAftMoving = isMoving(mode, options.manualVerticalForeAftEnabled, manual.foreAftVs, input.foreAft)
        if (foreAftMoving) distancePid.resetState()
        if (manual.yawActive) yawPid.resetState()
        val foreAft = if (foreAftMoving) manual.foreAftVs else autoForeAft
        val lateral = manual.lateralVs
        val yaw = if (manual.yawActive) manual.yawVs else autoYaw
        val vertical = if (manual.verticalActive || !terrain.active) manual.verticalVs else terrain.errorForPidMeters

        val flags = buildList {
            if (!tracking) add("no_target")
            if (options.lockSticksEnabled) add("lock_sticks")
            if (manual.anyActive) add("manual")
            if (terrain.sensorMissing) add("ground_missing")
        }
        reporter.recordFrame(
            person, layoutPx, videoPx, dtSec, fps, gimbalDebug,
            FRAMING_CY_REF, cyError, yawError, foreAft, lateral, yaw, vertical,
            groundDistance, terrain.baseGroundDistanceMeters, terrain.errorFilteredMeters,
            flags, options
        )
        // In the body-frame velocity mode, pitch is the lateral (rightward) velocity and roll the
        // forward one.
        return vehicle.sendVirtualStickCommand(lateral, foreAft, yaw, vertical)
    }

    // The error is shaped by the tuning's gamma like the gimbal's; ki and the limits come from
    // the default PID config.
    private fun step(state: PidState, error: Float, dtSec: Float, tuning: SimplePDTuning?): Float {
        val config = defaultConfig()
        val gains = tuning ?: SimplePDTuning(config.kp, config.kd)
        return stepPid(
            state, SignedPower.signedPow(error, gains.gamma), dtSec, gains.kp, config.ki, gains.kd,
            config.integralLimit, config.outputLimit, config.derivativeFilter, config.slewRateLimit
        )
    }

    private companion object {
        const val TAG = "FollowControlLoop"
        // 20 Hz: within the rate the virtual stick expects.
        const val TICK_MS = 50L
        // The person is framed on the image's horizontal centre line.
        const val FRAMING_CY_REF = 0f
        val DEFAULT_GIMBAL_TUNING = SimplePDTuning(GimbalFollowDefaults.unitGain, 0f)
    }
}

// Width in the high 32 bits and height in the low 32 bits, as TrackingGeometry reads sizes.
internal fun IntSize.toPackedSize(): Long = (width.toLong() shl 32) or (height.toLong() and 0xffff_ffffL)
