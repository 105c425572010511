/*
 * Forwards each follow-control trace sample and named session event unchanged to FollowCtlTracer;
 * FollowControlDependencies uses it as the default trace sink.
 */
package com.talralor.minifollow.ui.follow.control

import app.diagnostics.FollowCtlTracer
import app.diagnostics.FollowControlTraceSample

object AnalyticsTraceSink : FollowEventLogger {
    override fun logSample(sample: FollowControlTraceSample) {
        FollowCtlTracer.logFollowCycle(sample)
    }

    override fun logEvent(sessionId: String, event: String, fields: Map<String, Any?>) {
        FollowCtlTracer.logEvent(sessionId, event, fields)
    }
}
