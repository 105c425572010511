// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public enum VideoFrameRate {
    RATE_24FPS,
    RATE_25FPS,
    RATE_30FPS,
    RATE_48FPS,
    RATE_50FPS,
    RATE_60FPS,
    UNKNOWN
}
