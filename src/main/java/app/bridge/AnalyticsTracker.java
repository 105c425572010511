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
 * endSession.
 */
public interface AnalyticsTracker {
    // Default-argument entry points: a set bit in $mask selects the parameter's default value.
    static String startSessionWithDefaults(AnalyticsTracker $this, String source, boolean forceNewSession, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startSession");
        }
        // Bit 2 marks forceNewSession, which defaults to false. source has no default; bit 1 is
        // never checked.
        return $this.startSession(source, ($mask & 2) != 0 ? false : forceNewSession);
    }

    static void logEventWithDefaults(AnalyticsTracker $this, String eventName, String category, Map params, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
        }
        // Bit 4 marks params, which then becomes an empty map, never null. eventName and category
        // always pass through.
        $this.logEvent(eventName, category, ($mask & 4) != 0 ? MapsKt.emptyMap() : params);
    }

    static void stopSessionWithDefaults(AnalyticsTracker $this, String endSession, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopSession");
        }
        // Bit 1 makes endSession null, so every stopSession implementation has to accept null.
        $this.stopSession(($mask & 1) != 0 ? null : endSession);
    }

    void logEvent(@NotNull String eventName, @NotNull String category, @NotNull Map<String, ? extends Object> params);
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
    String startSession(@NotNull String source, boolean forceNewSession);
    void stopSession(@Nullable String endSession);

    /**
     * Static forwarders for Java callers, who pass $mask and superCallMarker explicitly.
     */
    public static final class Defaults {
        public static void logEvent(AnalyticsTracker $this, String eventName, String category, Map params, int $mask, Object superCallMarker) {
            AnalyticsTracker.logEventWithDefaults($this, eventName, category, params, $mask, superCallMarker);
        }

        public static String startSession(AnalyticsTracker $this, String source, boolean forceNewSession, int $mask, Object superCallMarker) {
            return AnalyticsTracker.startSessionWithDefaults($this, source, forceNewSession, $mask, superCallMarker);
        }

        public static void stopSession(AnalyticsTracker $this, String endSession, int $mask, Object superCallMarker) {
            AnalyticsTracker.stopSessionWithDefaults($this, endSession, $mask, superCallMarker);
        }
    }
}
