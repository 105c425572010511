/*
 * Test doubles for FollowControlLoop. RecordingVehicle stands in for the aircraft: it records
 * stick and pitch commands and enable, disable and stop calls, and it reports fixed gimbal and
 * attitude readings. FollowRig holds the loop's inputs as fields a test sets before runTicks. It
 * builds the dependencies from lambdas that read those fields on each call, and it collects the
 * stages and errors the loop reports.
 */
package com.talralor.minifollow.ui.follow.control

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import app.bridge.TelemetryBridge
import com.talralor.minifollow.dji.DjiBridge
import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.ui.model.FollowMode
import com.talralor.minifollow.ui.model.FollowStage
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import pid.FollowReference

/** Test double of the aircraft: records every command the follow code sends. */
class RecordingVehicle(private val refuseEnable: Boolean = false) : VirtualStickController {
    /**
     * True only after a granted enable, and false again after disable; sendVirtualStickCommand
     * returns it.
     */
    var enabled = false
    var disableCalls = 0
    var stopCalls = 0
    /** Sent stick commands as (pitch, roll, yaw, throttle). */
    val sticks = mutableListOf<List<Float>>()
    val pitchCommands = mutableListOf<Float>()

    override fun readGimbalPitchTelemetry(sampleTimeoutMs: Long) = DjiBridge.GimbalTelemetry(-10f, 0L, 0f)
    override fun readLastKnownGimbalPitchTelemetry() = readGimbalPitchTelemetry(0L)
    /**
     * Echoes the last pitch command, or 0 before any.
     */
    override fun getStickState() = DjiBridge.VirtualStickState(pitchCommands.lastOrNull() ?: 0f, 0L)
    override fun disableVirtualStick() { enabled = false; disableCalls++ }
    override fun stopSticks() { stopCalls++ }
    override fun isVirtualStickEnabled() = enabled
    /**
     * Answers at once on the calling thread: granted with an empty message, or refused with
     * "motors off".
     */
    override fun enableVirtualStick(onResult: (Boolean, String) -> Unit) {
        enabled = !refuseEnable
        onResult(enabled, if (enabled) "" else "motors off")
    }
    override fun setPitchCommand(pitch: Float) { pitchCommands += pitch }
    override fun readPitchDegrees(): Float? = -10f
    override fun readGroundDistanceMeters(): Float? = null
    /**
     * Records every command, even one sent while disabled.
     */
    override fun sendVirtualStickCommand(pitch: Float, roll: Float, yaw: Float, throttle: Float): Boolean {
        sticks += listOf(pitch, roll, yaw, throttle)
        return enabled
    }
}

/** What the follow loop reads and reports, as plain fields a test sets. */
class FollowRig(val vehicle: RecordingVehicle = RecordingVehicle()) {
    var person: PersonBox? = null
    var manual = FollowManualControlInput(0f, 0f, 0f, 0f)
    var lockSticks = false
    val traceEnabled = mutableStateOf(false)
    val traceSessionId = mutableStateOf<String?>(null)
    var error: String? = null
    val stages = mutableListOf<FollowStage>()

    /** A person box on a 1000 x 1000 image, in pixels. */
    fun personAt(left: Float, top: Float, right: Float, bottom: Float) {
        person = PersonBox(Rect(left, top, right, bottom), 0.9f)
    }

    /**
     * Video and layout sizes are both 1000 x 1000, the frame personAt's pixels are given in;
     * currentStage reads Armed until the loop reports a stage.
     */
    fun deps() = FollowControlDependencies(
        strings = FollowControlStrings("Follow paused", "Refused:", "Follow started"),
        providers = FollowControlProviders(
            isFlying = { true },
            currentMode = { null },
            currentStage = { stages.lastOrNull() ?: FollowStage.Armed },
            readPerson = { person },
            readVideoSize = { IntSize(1000, 1000) },
            readLayoutSize = { IntSize(1000, 1000) },
            readTrackingFps = { 20f },
            readTrackerTelemetry = { null },
            readManualInput = { manual },
            readOptions = {
                FollowControlOptions(false, false, true, lockSticks, 0.05f, traceEnabled.value, null, null, null)
            },
            readTraceSessionId = { traceSessionId.value },
            ensureTraceSession = { target, mode, label ->
                TelemetryBridge.createTraceSessionId(traceSessionId, target, mode, label)
            },
        ),
        sinks = FollowControlSinks({}, { stages += it }, {}, {}, {}, { error = it }),
        vehicle = vehicle,
    )

    /** Runs a loop for ten ticks against a reference of height 0.4 at the centre, then cancels it. */
    suspend fun runTicks(scope: TestScope, mode: FollowMode) = with(scope) {
        val job = launch { FollowControlLoop(mode, FollowReference(0.4f, 0f, 0L), null, deps()).run() }
        // advanceTimeBy does not run tasks due exactly at the new time, so 501 also runs one
        // scheduled at 500 ms.
        advanceTimeBy(501L)
        // Joining waits for the loop's cancellation handling, such as releasing the stick, before
        // any assertion runs.
        job.cancelAndJoin()
    }
}
