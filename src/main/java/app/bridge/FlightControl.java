/*
 * Declares the flight commands, each of which reports completion through a (success, message)
 * callback, along with the static helpers that Kotlin default arguments compile to. A caller that
 * omits onResult reaches a WithDefaults method with a bit set in $mask; that method swaps in a
 * no-op callback returning Unit and then calls the real interface method on $this. The nested
 * Defaults class only forwards to these helpers, so both routes share one path. Any non-null
 * superCallMarker throws before a command is sent.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every command declares onResult non-null, and when a caller omits it, the helpers below put a
 * no-op in its place rather than null.
 */
public interface FlightControl {
    // No-op result callbacks used when the caller omits onResult.
    static Unit disableVirtualStickDefaultCallback(boolean success, String message) {
        // Ignores both arguments and returns Unit.INSTANCE, which is the value a Kotlin Function2
        // with no result has to yield.
        return Unit.INSTANCE;
    }

    /**
     * Each command has its own no-op callback even though all of them behave alike, so changing
     * one affects only the default for its own command.
     */
    static Unit setGoHomeAltitudeDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit forceLandingDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit cancelAutoLandingDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit startAutoLandingDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit refreshHomePointDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit setMaxFlightDistanceDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit setMiniFlightProfileDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit setMaxFlightAltitudeDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    static Unit startAutoTakeoffDefaultCallback(boolean success, String message) {
        return Unit.INSTANCE;
    }

    // Default-argument entry points: a set bit in $mask selects the no-op callback.
    static void setMaxFlightDistanceWithDefaults(FlightControl $this, boolean enabled, Integer distance, Function2 onResult, int $mask, Object superCallMarker) {
        // A non-null marker means a super call with default arguments was attempted, and it is
        // rejected before $this is reached.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMaxFlightDistance");
        }
        // onResult is the third parameter, so its default bit is 4, while bits 1 and 2 would
        // belong to enabled and distance, which have no defaults and are never checked. For
        // example, $mask 4 drops the passed onResult in favour of the no-op, and $mask 0 passes
        // onResult through even if it is null.
        $this.setMaxFlightDistance(enabled, distance, ($mask & 4) != 0 ? ((success, message) -> setMaxFlightDistanceDefaultCallback(success, message)) : onResult);
    }

    static void startAutoLandingWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startAutoLanding");
        }
        // onResult is the only parameter, so bit 1 selects the no-op and other bits are ignored:
        // $mask 3 still picks the no-op, while $mask 2 passes the given callback through.
        $this.startAutoLanding(($mask & 1) != 0 ? ((success, message) -> startAutoLandingDefaultCallback(success, message)) : onResult);
    }

    static void disableVirtualStickWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: disableVirtualStick");
        }
        // Uses the same single-parameter rule as startAutoLanding, so bit 1 alone decides.
        $this.disableVirtualStick(($mask & 1) != 0 ? ((success, message) -> disableVirtualStickDefaultCallback(success, message)) : onResult);
    }

    static void refreshHomePointWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshHomePointToAircraft");
        }
        // The helper name is shortened, but it calls refreshHomePointToAircraft, its error text
        // names that method, and Defaults.refreshHomePointToAircraft forwards here.
        $this.refreshHomePointToAircraft(($mask & 1) != 0 ? ((success, message) -> refreshHomePointDefaultCallback(success, message)) : onResult);
    }

    static void forceLandingWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: forceLanding");
        }
        // Bit 1 alone decides here too, and no other check is made before the landing command goes
        // to $this.
        $this.forceLanding(($mask & 1) != 0 ? ((success, message) -> forceLandingDefaultCallback(success, message)) : onResult);
    }

    static void setMiniFlightProfileWithDefaults(FlightControl $this, DjiBridge.FlightProfile profile, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMiniFlightProfile");
        }
        // profile comes first, so onResult sits at bit 2; profile has no default and is passed
        // even when bit 1 is set.
        $this.setMiniFlightProfile(profile, ($mask & 2) != 0 ? ((success, message) -> setMiniFlightProfileDefaultCallback(success, message)) : onResult);
    }

    static void setGoHomeAltitudeWithDefaults(FlightControl $this, int altitude, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setGoHomeAltitude");
        }
        // altitude has no default, so only bit 2 matters: for example, $mask 2 with altitude 120
        // calls setGoHomeAltitude(120, no-op), and $mask 0 keeps the caller's callback.
        $this.setGoHomeAltitude(altitude, ($mask & 2) != 0 ? ((success, message) -> setGoHomeAltitudeDefaultCallback(success, message)) : onResult);
    }

    static void setMaxFlightAltitudeWithDefaults(FlightControl $this, int altitude, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setMaxFlightAltitude");
        }
        // Same layout as setGoHomeAltitude: the altitude is passed unchanged and bit 2 picks the
        // no-op.
        $this.setMaxFlightAltitude(altitude, ($mask & 2) != 0 ? ((success, message) -> setMaxFlightAltitudeDefaultCallback(success, message)) : onResult);
    }

    static void cancelAutoLandingWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelAutoLanding");
        }
        // Bit 1 selects the no-op for cancelAutoLanding, as in the other single-callback commands.
        $this.cancelAutoLanding(($mask & 1) != 0 ? ((success, message) -> cancelAutoLandingDefaultCallback(success, message)) : onResult);
    }

    static void startAutoTakeoffWithDefaults(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startAutoTakeoff");
        }
        // Bit 1 selects the no-op, and the takeoff command is then sent to $this with that
        // callback.
        $this.startAutoTakeoff(($mask & 1) != 0 ? ((success, message) -> startAutoTakeoffDefaultCallback(success, message)) : onResult);
    }

    /**
     * Each command takes its callback as the last parameter, so the no-op lambdas above always fit
     * the (Boolean, String) shape.
     */
    void cancelAutoLanding(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void disableVirtualStick(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void forceLanding(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    /**
     * This is the only command here that has no callback and no default helper, so nothing reports
     * its completion through this interface.
     */
    void reset();
    void refreshHomePointToAircraft(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void setGoHomeAltitude(int altitude, @NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void setMaxFlightAltitude(int altitude, @NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    /**
     * distance is a nullable Integer and has no default in the helper, so a caller passes it
     * explicitly, even as null; what null means depends on the implementation.
     */
    void setMaxFlightDistance(boolean enabled, @Nullable Integer distance, @NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void setMiniFlightProfile(@NotNull DjiBridge.FlightProfile profile, @NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void startAutoLanding(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);
    void startAutoTakeoff(@NotNull Function2<? super Boolean, ? super String, Unit> onResult);

    /**
     * Each method forwards unchanged to the matching WithDefaults helper, with $this first and
     * $mask and superCallMarker last, and contains no logic of its own.
     */
    public static final class Defaults {
        public static void cancelAutoLanding(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.cancelAutoLandingWithDefaults($this, onResult, $mask, superCallMarker);
        }

        public static void disableVirtualStick(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.disableVirtualStickWithDefaults($this, onResult, $mask, superCallMarker);
        }

        public static void forceLanding(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.forceLandingWithDefaults($this, onResult, $mask, superCallMarker);
        }

        public static void refreshHomePointToAircraft(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.refreshHomePointWithDefaults($this, onResult, $mask, superCallMarker);
        }

        public static void setGoHomeAltitude(FlightControl $this, int altitude, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.setGoHomeAltitudeWithDefaults($this, altitude, onResult, $mask, superCallMarker);
        }

        public static void setMaxFlightAltitude(FlightControl $this, int altitude, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.setMaxFlightAltitudeWithDefaults($this, altitude, onResult, $mask, superCallMarker);
        }

        /**
         * Passes distance through as a nullable Integer, and bit 4 still selects the callback in
         * the helper.
         */
        public static void setMaxFlightDistance(FlightControl $this, boolean enabled, Integer distance, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.setMaxFlightDistanceWithDefaults($this, enabled, distance, onResult, $mask, superCallMarker);
        }

        public static void setMiniFlightProfile(FlightControl $this, DjiBridge.FlightProfile profile, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.setMiniFlightProfileWithDefaults($this, profile, onResult, $mask, superCallMarker);
        }

        public static void startAutoLanding(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.startAutoLandingWithDefaults($this, onResult, $mask, superCallMarker);
        }

        public static void startAutoTakeoff(FlightControl $this, Function2 onResult, int $mask, Object superCallMarker) {
            FlightControl.startAutoTakeoffWithDefaults($this, onResult, $mask, superCallMarker);
        }
    }
}
