// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.sdk.keyvalue.value.common.Velocity3D;
import dji.sdk.keyvalue.value.flightcontroller.FlightMode;
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel;
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode;

public class FlightControllerKey {
    /**
     * Each entry is only a "FlightController.<name>" identifier, built from a string rather than
     * the SDK's numeric component type, and has none of the SDK's value converters or get, set,
     * listen and action flags.
     */
    private static final String FC = "FlightController";
    public static final DJIKeyInfo<Boolean> KeyIsFlying = new DJIKeyInfo<>(FC, "IsFlying");
    public static final DJIKeyInfo<Boolean> KeyAreMotorsOn = new DJIKeyInfo<>(FC, "AreMotorsOn");
    public static final DJIKeyInfo<Double> KeyAltitude = new DJIKeyInfo<>(FC, "Altitude");
    public static final DJIKeyInfo<Velocity3D> KeyAircraftVelocity = new DJIKeyInfo<>(FC, "AircraftVelocity");
    public static final DJIKeyInfo<Integer> KeyGPSSatelliteCount = new DJIKeyInfo<>(FC, "GPSSatelliteCount");
    public static final DJIKeyInfo<GPSSignalLevel> KeyGPSSignalLevel = new DJIKeyInfo<>(FC, "GPSSignalLevel");
    public static final DJIKeyInfo<Boolean> KeyCompassHasError = new DJIKeyInfo<>(FC, "CompassHasError");
    public static final DJIKeyInfo<Boolean> KeyIsCompassCalibrating = new DJIKeyInfo<>(FC, "IsCompassCalibrating");
    public static final DJIKeyInfo<FlightMode> KeyFlightMode = new DJIKeyInfo<>(FC, "FlightMode");
    public static final DJIKeyInfo<RemoteControllerFlightMode> KeyRemoteControllerFlightMode = new DJIKeyInfo<>(FC, "RemoteControllerFlightMode");
    public static final DJIKeyInfo<Boolean> KeyIsLowBatteryWarning = new DJIKeyInfo<>(FC, "IsLowBatteryWarning");
    public static final DJIKeyInfo<Boolean> KeyIsSeriousLowBatteryWarning = new DJIKeyInfo<>(FC, "IsSeriousLowBatteryWarning");
    public static final DJIKeyInfo<Integer> KeyUltrasonicHeight = new DJIKeyInfo<>(FC, "UltrasonicHeight");
    public static final DJIKeyInfo<Integer> KeyGoHomeHeight = new DJIKeyInfo<>(FC, "GoHomeHeight");
    public static final DJIKeyInfo<Integer> KeyHeightLimit = new DJIKeyInfo<>(FC, "HeightLimit");
    public static final DJIKeyInfo<Integer> KeyDistanceLimit = new DJIKeyInfo<>(FC, "DistanceLimit");
    public static final DJIKeyInfo<Boolean> KeyDistanceLimitEnabled = new DJIKeyInfo<>(FC, "DistanceLimitEnabled");
    public static final DJIKeyInfo<Boolean> KeyIsHomeLocationSet = new DJIKeyInfo<>(FC, "IsHomeLocationSet");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStartTakeoff = new DJIActionKeyInfo<>(FC, "StartTakeoff");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStartAutoLanding = new DJIActionKeyInfo<>(FC, "StartAutoLanding");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStopAutoLanding = new DJIActionKeyInfo<>(FC, "StopAutoLanding");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyConfirmLanding = new DJIActionKeyInfo<>(FC, "ConfirmLanding");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeySetHomeLocationUsingAircraftCurrentLocation = new DJIActionKeyInfo<>(FC, "SetHomeLocationUsingAircraftCurrentLocation");
}
