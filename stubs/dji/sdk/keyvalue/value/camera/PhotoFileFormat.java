// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.camera;

public enum PhotoFileFormat {
    JPEG,
    DNG,
    JPEG_AND_DNG,
    UNKNOWN
}
