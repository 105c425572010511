/*
 * Declares the aircraft state reads: boxed getters that may return null, and primitive booleans
 * that always return a value. readFlightSecuritySettings is the one read that takes a timeout, and
 * its static default helper fills in 1200 ms when a Kotlin caller omits it. The nested Defaults
 * class only forwards to that helper.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FlightStatus {
    // Default-argument entry point: bit 0 of $mask selects the 1200 ms timeout.
    static DjiBridge.DjiStatusSnapshot readFlightSecuritySettingsWithDefaults(FlightStatus $this, long timeoutMs, int $mask, Object superCallMarker) {
        // A non-null marker throws before any read starts.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: readFlightSecuritySettings");
        }
        // Bit 1 is the only default slot: $mask 1 gives 1200 whatever timeoutMs holds, and $mask 0
        // passes timeoutMs, for example 500, through unchanged.
        return $this.readFlightSecuritySettings(($mask & 1) != 0 ? 1200L : timeoutMs);
    }

    @Nullable
    Float getAltitude();
    @Nullable
    Float getBatteryLevel();
    @NotNull
    DjiBridge.CompassState getCompassStatus();
    @NotNull
    DjiBridge.ConnectionState getGpsStatus();
    @Nullable
    Integer getFlightModeCode();
    @Nullable
    DjiBridge.FlightProfile getFlightProfile();
    @Nullable
    Integer getGoHomeAltitude();
    @Nullable
    String getFirmwareVersion();
    @Nullable
    DjiBridge.FlightProfile getMiniFlightProfile();
    @Nullable
    Integer getMaxFlightAltitude();
    @Nullable
    Integer getMaxFlightDistance();
    @Nullable
    Integer getRcSignalLevel();
    @Nullable
    Integer getSatelliteCount();
    @Nullable
    Float getSignalQuality();
    @Nullable
    Float getSpeed();
    @Nullable
    Integer getWarningLevel();
    boolean isAutoLandingActive();
    boolean isAutoTakeoffActive();
    boolean isFlying();
    boolean isGoingHome();
    boolean isHomePointSet();
    boolean isLanded();
    boolean isMotorsOn();
    boolean isVirtualStickEnabled();
    @Nullable
    Long getTimestamp();
    /**
     * This is the only flag declared as a nullable Boolean, so it can report no value where the
     * other flags cannot.
     */
    @Nullable
    Boolean isSensorCalibrated();
    /**
     * May return null, unlike snapshot(), and is the only read here with a timeout argument.
     */
    @Nullable
    DjiBridge.DjiStatusSnapshot readFlightSecuritySettings(long timeoutMs);
    /**
     * All current status reads taken together.
     */
    @NotNull
    DjiBridge.DjiStatusSnapshot snapshot();

    /**
     * Forwards to the static helper unchanged, with no logic of its own.
     */
    public static final class Defaults {
        public static DjiBridge.DjiStatusSnapshot readFlightSecuritySettings(FlightStatus $this, long timeoutMs, int $mask, Object superCallMarker) {
            return FlightStatus.readFlightSecuritySettingsWithDefaults($this, timeoutMs, $mask, superCallMarker);
        }
    }
}
