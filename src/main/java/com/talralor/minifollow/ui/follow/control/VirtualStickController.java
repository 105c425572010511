/*
 * Declares operations to enable and disable virtual stick mode with a result callback, send
 * four-axis stick commands, set a pitch command, stop the sticks, and read gimbal pitch telemetry,
 * pitch degrees and ground distance. Most readings are nullable. The static bridges supply a
 * callback that ignores the result, or a 200 ms timeout, when the matching mask bit is set. Each
 * bridge throws when it is given a non-null marker. DefaultImpls forwards to those bridges so both
 * call paths agree.
 */
package com.talralor.minifollow.ui.follow.control;

import com.talralor.minifollow.dji.DjiBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualStickController {

    // Default-argument bridge: bit 1 of the mask selects a callback that ignores the result
    static void enableVirtualStick$default(VirtualStickController controller, Function2 onResult, int mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enableVirtualStick");
        }
        controller.enableVirtualStick((mask & 1) != 0 ? ((success, errorDescription) -> ignoreEnableResult((boolean) success, errorDescription)) : onResult);
    }

    /**
     * Returns Unit without acting, so the enable outcome is dropped.
     */
    static Unit ignoreEnableResult(boolean success, String errorDescription) {
        return Unit.INSTANCE;
    }

    // Default-argument bridge: bit 1 of the mask selects a 200 ms sample timeout
    static DjiBridge.GimbalTelemetry readGimbalPitchTelemetry$default(VirtualStickController controller, long sampleTimeoutMs, int mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: readGimbalPitchTelemetry");
        }
        return controller.readGimbalPitchTelemetry((mask & 1) != 0 ? 200L : sampleTimeoutMs);
    }

    @Nullable
    DjiBridge.GimbalTelemetry readGimbalPitchTelemetry(long sampleTimeoutMs);

    @NotNull
    DjiBridge.VirtualStickState getStickState();

    void disableVirtualStick();

    void stopSticks();

    @Nullable
    DjiBridge.GimbalTelemetry readLastKnownGimbalPitchTelemetry();

    boolean isVirtualStickEnabled();

    /**
     * The callback receives a Boolean and a String, which the bridge lambda names success and
     * errorDescription.
     */
    void enableVirtualStick(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);

    void setPitchCommand(float pitch);

    @Nullable
    Float readPitchDegrees();

    /**
     * Height above ground from the downward sensors in metres, or null when there is no reading.
     */
    @Nullable
    Float readGroundDistanceMeters();

    /**
     * The four floats are named pitch, roll, yaw and throttle here; the result is a boolean.
     */
    boolean sendVirtualStickCommand(float pitch, float roll, float yaw, float throttle);

    /**
     * Only forwards to the interface's static bridges, so behaviour stays identical whichever
     * entry point a caller uses.
     */
    final class DefaultImpls {
        public static void enableVirtualStick$default(VirtualStickController controller, Function2 onResult, int mask, Object superCallMarker) {
            VirtualStickController.enableVirtualStick$default(controller, onResult, mask, superCallMarker);
        }

        public static DjiBridge.GimbalTelemetry readGimbalPitchTelemetry$default(VirtualStickController controller, long sampleTimeoutMs, int mask, Object superCallMarker) {
            return VirtualStickController.readGimbalPitchTelemetry$default(controller, sampleTimeoutMs, mask, superCallMarker);
        }
    }
}
