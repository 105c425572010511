// A plain stand-in for the drone SDK's ComponentIndexType, not the real SDK: which camera of the
// aircraft a stream call means. The stand-in aircraft has one camera, the main one.
package dji.sdk.keyvalue.value.common;

public enum ComponentIndexType {
    LEFT_OR_MAIN
}
