/*
 * Implements GimbalControl by passing each call straight to DjiBridge's companion with its
 * arguments unchanged, and keeps no state of its own.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjiFlightAdapter implements GimbalControl {
    @NotNull
    public static final DjiFlightAdapter INSTANCE = new DjiFlightAdapter();

    @Override
    @Nullable
    public DjiBridge.GimbalTelemetry readGimbalPitchTelemetry(long timeoutMs) {
        return DjiBridge.Companion.readGimbalPitchTelemetry(timeoutMs);
    }

    @Override
    @NotNull
    public DjiBridge.VirtualStickState getGimbalAttitude() {
        return DjiBridge.Companion.getGimbalAttitude();
    }

    @Override
    public void setGimbalPitch(float pitchDeg) {
        DjiBridge.Companion.setGimbalPitch(pitchDeg);
    }

    /**
     * A null callback is passed on as is, and the four Float values arrive in whatever order
     * DjiBridge supplies them.
     */
    @Override
    public void setGimbalAttitudeListener(@Nullable Function4<? super Float, ? super Float, ? super Float, ? super Float, Unit> cb) {
        DjiBridge.Companion.setGimbalAttitudeListener(cb);
    }
}
