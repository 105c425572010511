// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.flightcontroller;

public enum FlightMode {
    MANUAL(0),
    ATTI(1),
    GPS_NORMAL(6),
    GO_HOME(15),
    AUTO_TAKE_OFF(10),
    AUTO_LANDING(12),
    VIRTUAL_STICK(17),
    UNKNOWN(255);

    private final int value;

    FlightMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
