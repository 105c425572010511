package app.bridge

import androidx.compose.runtime.MutableState
import app.diagnostics.FollowControlTraceSample
import app.diagnostics.FollowCtlTracer
import app.diagnostics.GimbalIdentificationTraceSample
import app.diagnostics.TrackerTraceSample

/**
 * Implements AnalyticsTracker by passing every trace call unchanged to FollowCtlTracer. Handling of
 * null or unknown session ids is therefore FollowCtlTracer's.
 */
object TelemetryBridge : AnalyticsTracker {
    /**
     * The tracer's result, including null, is returned as-is.
     */
    override fun startSession(sessionId: String, enableSync: Boolean): String? {
        return FollowCtlTracer.startSession(sessionId, enableSync)
    }

    override fun stopSession(sessionId: String?) {
        FollowCtlTracer.stopSession(sessionId)
    }

    override fun logEvent(sessionId: String, event: String, fields: Map<String, Any?>) {
        FollowCtlTracer.logEvent(sessionId, event, fields)
    }

    override fun logGimbalIdent(sample: GimbalIdentificationTraceSample) {
        FollowCtlTracer.logGimbalIdent(sample)
    }

    override fun logTrackerCycle(sample: TrackerTraceSample) {
        FollowCtlTracer.logTrackerCycle(sample)
    }

    override fun logFollowCycle(sample: FollowControlTraceSample) {
        FollowCtlTracer.logFollowCycle(sample)
    }

    /**
     * The id joins target, mode, reference and the wall-clock start, so each session gets its own
     * trace file.
     */
    override fun createTraceSessionId(
        state: MutableState<String?>,
        targetId: String,
        modeName: String,
        referenceLabel: String
    ): String {
        val sessionId = "${targetId}_${modeName}_${referenceLabel}_${System.currentTimeMillis()}"
        startSession(sessionId, false)
        state.value = sessionId
        return sessionId
    }
}
