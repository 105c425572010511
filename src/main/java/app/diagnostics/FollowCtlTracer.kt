/*
 * Turns diagnostic data into one-line key=value trace records and passes session setup, teardown
 * and every finished line to TraceRecorder. Each log method builds its line through beginRecord,
 * which writes a shared header and takes a record number from a counter that startSession resets.
 * Typed appenders then add fields, each dropping its key when the value is null, blank or NaN.
 * emit hands the line on. Only free-form events are also copied to logcat; tracker, gimbal
 * identification and follow-control samples go only to the recorder.
 */
package app.diagnostics

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

internal object FollowCtlTracer {
    private const val TAG: String = "FollowCtlTrace"
    /**
     * Written as the leading v= field of every record.
     */
    private const val VERSION: Int = 7
    /**
     * Shared by all record kinds and threads. beginRecord increments it and startSession sets it
     * back to 0, so the first record after a session starts is rec=1.
     */
    private val RECORD_SEQ: AtomicLong = AtomicLong(0L)

    /**
     * Hands the context straight to TraceRecorder; this object keeps no reference to it.
     */
    fun initialize(context: Context) {
        TraceRecorder.setAppContext(context)
    }

    /**
     * A null argument, the default, is passed to TraceRecorder unchanged.
     */
    fun setOutputDirectory(outputDirectory: String? = null) {
        TraceRecorder.setOutputDirectory(outputDirectory)
    }

    fun startSession(
        sessionId: String,
        durable: Boolean = false
    ): String? {
        // The reset happens before the recorder opens the session, so numbering restarts even when
        // opening fails and null is returned.
        RECORD_SEQ.set(0L)
        // Returns the name of the session TraceRecorder opens, or null when it opens none.
        return TraceRecorder.openSession(
            sessionId = sessionId,
            durable = durable
        )?.name
    }

    // Closes the session when it is the open one (or when no id is given).
    fun stopSession(sessionId: String?) {
        TraceRecorder.closeSession(sessionId)
    }

    fun logEvent(
        sessionId: String,
        event: String,
        fields: Map<String, Any?> = emptyMap()
    ) {
        // Caller fields follow name in map iteration order, and appendValue picks a writer by each
        // value's runtime type.
        val line = beginRecord("event", sessionId).apply {
            appendString("name", event)
            fields.forEach { (key, value) ->
                appendValue(key, value)
            }
        }.toString()
        // Events are the only records mirrored to logcat; the per-cycle samples below pass false.
        emit(line, writeToLogcat = true)
    }

    fun logTrackerCycle(sample: TrackerTraceSample) {
        val line = beginRecord("tracker_cycle", sample.sessionId).apply {
            appendString("mode", sample.mode)
            appendLong("seq", sample.sequence)
            appendLong("t_ns", sample.loopAtNs)
            appendFloat("src_dt_ms", sample.sourceDeltaMs)
            appendFloat("meas_age_ms", sample.measurementAgeMs)
            appendFloat("meas_dt_ms", sample.measurementDeltaMs)
            appendFloat("frame_age_ms", sample.frameAgeMs)
            appendFloat("infer_ms", sample.inferenceMs)
            appendFloat("track_fps", sample.trackingFps)
            // target is always written, as 1 or 0, while the coordinate and score fields after it
            // are left out when they are null or NaN.
            appendBoolean("target", sample.hasTarget)
            appendFloat("cx_n", sample.targetCxNorm)
            appendFloat("cy_n", sample.targetCyNorm)
            appendFloat("h_n", sample.targetHeightNorm)
            appendFloat("score", sample.targetScore)
            // Widths and heights are widened to Long so that appendLong can write them.
            appendLong("in_w", sample.inputWidth.toLong())
            appendLong("in_h", sample.inputHeight.toLong())
        }.toString()
        emit(line, writeToLogcat = false)
    }

    fun logGimbalIdent(sample: GimbalIdentificationTraceSample) {
        val line = beginRecord("gimbal_ident", sample.sessionId).apply {
            appendString("profile", sample.profileId)
            appendString("phase", sample.phase)
            appendLong("t_ns", sample.loopAtNs)
            appendLong("elapsed_ms", sample.elapsedMs)
            appendLong("phase_ms", sample.phaseElapsedMs)
            appendFloat("cmd_n", sample.commandNormalized)
            appendFloat("cmd_dps", sample.commandDegPerSec)
            appendFloat("g_pitch_deg", sample.gimbalPitchDeg)
            appendFloat("g_pitch_age_ms", sample.gimbalPitchAgeMs)
            appendFloat("cmd_age_ms", sample.commandAgeMs)
            appendFloat("meas_age_ms", sample.measurementAgeMs)
            appendFloat("frame_age_ms", sample.frameAgeMs)
            appendFloat("infer_ms", sample.inferenceMs)
            appendFloat("cy_n", sample.targetCyNorm)
            appendFloat("h_n", sample.targetHeightNorm)
            appendFloat("score", sample.targetScore)
        }.toString()
        emit(line, writeToLogcat = false)
    }

    fun logFollowCycle(sample: FollowControlTraceSample) {
        // Optional Long and Float fields drop out independently, so the set of keys can differ
        // from one follow_cycle line to the next.
        val line = beginRecord("follow_cycle", sample.sessionId).apply {
            appendString("mode", sample.mode)
            appendString("stage", sample.stage)
            appendLong("t_ns", sample.loopAtNs)
            appendFloat("dt_ms", sample.loopDtMs)
            appendLong("meas_t_ns", sample.measurementAtNs)
            appendFloat("meas_age_ms", sample.measurementAgeMs)
            appendLong("frame_t_ns", sample.frameAtNs)
            appendFloat("frame_age_ms", sample.frameAgeMs)
            appendLong("meas_seq", sample.measurementSequence)
            appendFloat("infer_ms", sample.inferenceMs)
            appendFloat("track_fps", sample.trackingFps)
            appendBoolean("target", sample.hasTarget)
            appendFloat("cx_n", sample.targetCxNorm)
            appendFloat("cy_n", sample.targetCyNorm)
            appendFloat("h_n", sample.targetHeightNorm)
            appendFloat("score", sample.targetScore)
            appendFloat("cy_ref_n", sample.targetCyRefNorm)
            appendFloat("g_err_n", sample.gimbalErrorNorm)
            appendFloat("g_err_rate_nps", sample.gimbalErrorRateNormPerSec)
            appendFloat("g_err_f_n", sample.gimbalFilteredErrorNorm)
            appendFloat("g_err_f_rate_nps", sample.gimbalFilteredErrorRateNormPerSec)
            appendFloat("g_ref_deg", sample.gimbalAngleRefDeg)
            appendFloat("g_ref_rate_dps", sample.gimbalAngleRefRateDegPerSec)
            appendFloat("g_ang_err_deg", sample.gimbalAngleErrorDeg)
            appendFloat("yaw_err_n", sample.yawErrorNorm)
            appendFloat("g_pitch_deg", sample.gimbalPitchDeg)
            appendLong("g_pitch_t_ns", sample.gimbalPitchCapturedAtNs)
            appendFloat("g_pitch_age_ms", sample.gimbalPitchAgeMs)
            appendFloat("g_pitch_rate_dps", sample.gimbalPitchRateDegPerSec)
            appendFloat("g_pitch_acc_dps2", sample.gimbalPitchAccelDegPerSec2)
            appendFloat("g_cmd_fb_dps", sample.gimbalPitchCmdFeedbackDegPerSec)
            appendFloat("g_cmd_req_dps", sample.gimbalPitchCmdRequestedDegPerSec)
            appendFloat("g_cmd_dps", sample.gimbalPitchCmdDegPerSec)
            appendLong("g_cmd_t_ns", sample.gimbalPitchCmdIssuedAtNs)
            appendFloat("g_cmd_age_ms", sample.gimbalPitchCmdAgeMs)
            appendFloat("g_cmd_acc_dps2", sample.gimbalPitchCmdAccelDegPerSec2)
            appendFloat("vs_pitch", sample.vsPitch)
            appendFloat("vs_roll", sample.vsRoll)
            appendFloat("vs_yaw", sample.vsYaw)
            appendFloat("vs_vert", sample.vsVertical)
            appendFloat("ground_m", sample.groundDistanceMeters)
            appendFloat("ground_ref_m", sample.groundBaseDistanceMeters)
            appendFloat("ground_err_m", sample.groundDistanceErrorMeters)
            // The flags key is left out when there are no flags. Joining with '|' keeps the
            // whole list a single token.
            if (sample.flags.isNotEmpty()) {
                appendString("flags", sample.flags.joinToString("|"))
            }
        }.toString()
        emit(line, writeToLogcat = false)
    }

    /**
     * Every record begins with the same six fields in a fixed order, for example v=7 kind=event
     * sid=run_1 rec=3 utc_ms=… mono_ns=…; callers append their own fields after these.
     */
    private fun beginRecord(
        kind: String,
        sessionId: String
    ): StringBuilder {
        // 192 is only the starting capacity, and the builder grows for long follow_cycle lines.
        return StringBuilder(192).apply {
            // The number is taken when the line is built, not when it is written, so lines built
            // on different threads can reach emit out of rec order.
            val record = RECORD_SEQ.incrementAndGet()
            append("v=").append(VERSION)
            append(' ').append("kind=").append(kind)
            append(' ').append("sid=").append(sessionId.sanitize())
            append(' ').append("rec=").append(record)
            // Wall-clock milliseconds sit beside elapsedRealtimeNanos, which is monotonic and
            // keeps counting through deep sleep, so records can be lined up on either clock.
            append(' ').append("utc_ms=").append(System.currentTimeMillis())
            append(' ').append("mono_ns=").append(SystemClock.elapsedRealtimeNanos())
        }
    }

    private fun emit(line: String, writeToLogcat: Boolean) {
        if (writeToLogcat) {
            Log.i(TAG, line)
        }
        // Every line reaches the recorder, whether or not it was also logged.
        TraceRecorder.appendRecord(line)
    }

    private fun StringBuilder.appendString(
        key: String,
        value: String?
    ) {
        // Null, empty and whitespace-only values leave the key out entirely rather than writing an
        // empty key=.
        if (value.isNullOrBlank()) return
        append(' ').append(key).append('=').append(value.sanitize())
    }

    private fun StringBuilder.appendLong(
        key: String,
        value: Long?
    ) {
        if (value == null) return
        append(' ').append(key).append('=').append(value)
    }

    private fun StringBuilder.appendFloat(
        key: String,
        value: Float?
    ) {
        if (value == null || value.isNaN()) return
        // Locale.US keeps '.' as the decimal separator whatever the device locale. %.4f rounds, so
        // 0.123456f is written as 0.1235 and 3f as 3.0000.
        append(' ').append(key).append('=').append(String.format(Locale.US, "%.4f", value))
    }

    private fun StringBuilder.appendBoolean(
        key: String,
        value: Boolean
    ) {
        // Booleans are written as 1 or 0, never true or false.
        append(' ').append(key).append('=').append(if (value) 1 else 0)
    }

    private fun StringBuilder.appendValue(
        key: String,
        value: Any?
    ) {
        // Int widens to Long and Double narrows to Float, so a Double NaN is dropped just like a
        // Float one. Any other type is written through toString and sanitized, and a blank result
        // drops the key.
        when (value) {
            null -> return
            is Boolean -> appendBoolean(key, value)
            is Int -> appendLong(key, value.toLong())
            is Long -> appendLong(key, value)
            is Float -> appendFloat(key, value)
            is Double -> appendFloat(key, value.toFloat())
            else -> appendString(key, value.toString())
        }
    }

    // Keeps each value a single whitespace-free token in the key=value line.
    private fun String.sanitize(): String {
        // Trimming comes first, so " a b\n" becomes "a_b" with no underscores at the edges.
        return trim().replace(' ', '_').replace('\n', '_').replace('\r', '_')
    }
}
