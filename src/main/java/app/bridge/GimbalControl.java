/*
 * Declares gimbal operations for reading attitude, setting pitch, registering an attitude sink and
 * reading pitch telemetry. A static helper applies a default timeout before calling
 * readGimbalPitchTelemetry on the given instance.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gimbal control operations.
 */
public interface GimbalControl {
    @NotNull DjiBridge.VirtualStickState getGimbalAttitude();
    void setGimbalPitch(float pitch);
    void setGimbalAttitudeListener(@Nullable Function4<? super java.lang.Float, ? super java.lang.Float, ? super java.lang.Float, ? super java.lang.Float, Unit> sink);
    @Nullable com.talralor.minifollow.dji.DjiBridge.GimbalTelemetry readGimbalPitchTelemetry(long timeoutMs);
    // Default-argument helper: bit 1 of $mask selects the default timeout.
    static DjiBridge.GimbalTelemetry readGimbalPitchTelemetry(GimbalControl $this, long timeoutMs, int $mask, Object superCallMarker) {
        // A non-null superCallMarker throws before the timeout is looked at.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: readGimbalPitchTelemetry");
        }
        if (($mask & 1) != 0) {
            // Example: mask 1 with timeoutMs 50 calls the implementation with 200; mask 0 forwards
            // 50 as given.
            timeoutMs = 200L;
        }
        return $this.readGimbalPitchTelemetry(timeoutMs);
    }

    /**
     * Consolidated default-arguments helpers.
     */
    final class GimbalControlDefaults {
        public static DjiBridge.GimbalTelemetry readGimbalPitchTelemetry(GimbalControl $this, long timeoutMs, int $mask, Object superCallMarker) { return GimbalControl.readGimbalPitchTelemetry($this, timeoutMs, $mask, superCallMarker); }
    }
}
