// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public enum CameraShutterSpeed {
    SHUTTER_SPEED_1_8000,
    SHUTTER_SPEED_1_4000,
    SHUTTER_SPEED_1_2000,
    SHUTTER_SPEED_1_1000,
    SHUTTER_SPEED_1_500,
    SHUTTER_SPEED_1_250,
    SHUTTER_SPEED_1_125,
    SHUTTER_SPEED_1_60,
    SHUTTER_SPEED_1_30,
    SHUTTER_SPEED_1_15,
    SHUTTER_SPEED_1_8,
    SHUTTER_SPEED_1_4,
    SHUTTER_SPEED_1_2,
    SHUTTER_SPEED_1,
    SHUTTER_SPEED_1_DOT_6,
    SHUTTER_SPEED_2,
    SHUTTER_SPEED_4,
    SHUTTER_SPEED_8,
    SHUTTER_SPEED_AUTO,
    UNKNOWN
}
