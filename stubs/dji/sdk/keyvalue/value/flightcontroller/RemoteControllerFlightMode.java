// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.flightcontroller;

public enum RemoteControllerFlightMode {
    P,
    A,
    S,
    T,
    C,
    N,
    UNKNOWN
}
