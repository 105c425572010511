// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public enum CameraISO {
    ISO_AUTO,
    ISO_50,
    ISO_100,
    ISO_200,
    ISO_400,
    ISO_800,
    ISO_1600,
    ISO_3200,
    ISO_6400,
    ISO_12800,
    ISO_25600,
    ISO_FIXED,
    UNKNOWN
}
