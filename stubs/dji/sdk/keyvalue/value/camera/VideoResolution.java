// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public enum VideoResolution {
    RESOLUTION_1920x1080,
    RESOLUTION_2688x1512,
    RESOLUTION_2720x1530,
    RESOLUTION_3840x2160,
    UNKNOWN
}
