/*
 * Declares two logging operations: one takes a trace sample, and one takes a named event for a
 * session with a map of fields. The static bridge passes an empty map when mask bit 4 is set.
 * DefaultImpls forwards to that bridge, so both entry points behave the same.
 */
package com.talralor.minifollow.ui.follow.control;

import java.util.Map;

import app.diagnostics.FollowControlTraceSample;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public interface FollowEventLogger {

    // Default-argument bridge: bit 4 of the mask selects an empty field map
    static void logEvent$default(FollowEventLogger logger, String sessionId, String event, Map fields, int mask, Object superCallMarker) {
        // A non-null marker throws before anything is logged.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
        }
        logger.logEvent(sessionId, event, (mask & 4) != 0 ? MapsKt.emptyMap() : fields);
    }

    void logSample(@NotNull FollowControlTraceSample sample);

    /**
     * Field values may be of any object type; only the keys are fixed as strings.
     */
    void logEvent(@NotNull String sessionId, @NotNull String event, @NotNull Map<String, ? extends Object> fields);

    final class DefaultImpls {
        /**
         * Delegates unchanged, so the mask and marker rules are the interface's own.
         */
        public static void logEvent$default(FollowEventLogger logger, String sessionId, String event, Map fields, int mask, Object superCallMarker) {
            FollowEventLogger.logEvent$default(logger, sessionId, event, fields, mask, superCallMarker);
        }
    }
}
