package app.bridge

import app.diagnostics.FollowControlTraceSample
import app.diagnostics.FollowCtlTracer
import app.diagnostics.GimbalIdentificationTraceSample
import app.diagnostics.TrackerTraceSample

/**
 * Implements AnalyticsTracker by passing every call unchanged to FollowCtlTracer. Handling of null
 * or unknown session ids is therefore FollowCtlTracer's.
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
}
