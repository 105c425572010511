// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

public class AirLinkKey {
    public static final DJIKeyInfo<Integer> KeySignalQuality = new DJIKeyInfo<>("AirLink", "SignalQuality");
    public static final DJIKeyInfo<Integer> KeyUpLinkQuality = new DJIKeyInfo<>("AirLink", "UpLinkQuality");
}
