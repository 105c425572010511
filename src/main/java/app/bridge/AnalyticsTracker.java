package app.bridge;

import java.util.Map;

import androidx.compose.runtime.MutableState;

import app.diagnostics.FollowControlTraceSample;
import app.diagnostics.GimbalIdentificationTraceSample;
import app.diagnostics.TrackerTraceSample;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Session and event logging. startSession may hand back null, and stopSession must accept a null
 * sessionId.
 */
public interface AnalyticsTracker {
    // Default-argument entry points: a set bit in $mask selects the parameter's default value.
    static String startSessionWithDefaults(AnalyticsTracker $this, String sessionId, boolean durable, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startSession");
        }
        // Bit 2 marks durable, which defaults to false. sessionId has no default; bit 1 is
        // never checked.
        return $this.startSession(sessionId, ($mask & 2) != 0 ? false : durable);
    }

    static void logEventWithDefaults(AnalyticsTracker $this, String sessionId, String event, Map fields, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
        }
        // Bit 4 marks fields, which then becomes an empty map, never null. sessionId and event
        // always pass through.
        $this.logEvent(sessionId, event, ($mask & 4) != 0 ? MapsKt.emptyMap() : fields);
    }

    static void stopSessionWithDefaults(AnalyticsTracker $this, String sessionId, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopSession");
        }
        // Bit 1 makes sessionId null, so every stopSession implementation has to accept null.
        $this.stopSession(($mask & 1) != 0 ? null : sessionId);
    }

    void logEvent(@NotNull String sessionId, @NotNull String event, @NotNull Map<String, ? extends Object> fields);
    void logTrackerCycle(@NotNull TrackerTraceSample sample);
    void logFollowCycle(@NotNull FollowControlTraceSample sample);
    void logGimbalIdent(@NotNull GimbalIdentificationTraceSample sample);
    /**
     * Opens a new session named after target, mode and reference, stores its id in state and
     * returns it.
     */
    @NotNull
    String createTraceSessionId(@NotNull MutableState<String> state, @NotNull String targetId, @NotNull String modeName, @NotNull String referenceLabel);
    @Nullable
    String startSession(@NotNull String sessionId, boolean durable);
    void stopSession(@Nullable String sessionId);

    /**
     * Static forwarders for Java callers, who pass $mask and superCallMarker explicitly.
     */
    public static final class Defaults {
        public static void logEvent(AnalyticsTracker $this, String sessionId, String event, Map fields, int $mask, Object superCallMarker) {
            AnalyticsTracker.logEventWithDefaults($this, sessionId, event, fields, $mask, superCallMarker);
        }

        public static String startSession(AnalyticsTracker $this, String sessionId, boolean durable, int $mask, Object superCallMarker) {
            return AnalyticsTracker.startSessionWithDefaults($this, sessionId, durable, $mask, superCallMarker);
        }

        public static void stopSession(AnalyticsTracker $this, String sessionId, int $mask, Object superCallMarker) {
            AnalyticsTracker.stopSessionWithDefaults($this, sessionId, $mask, superCallMarker);
        }
    }
}
