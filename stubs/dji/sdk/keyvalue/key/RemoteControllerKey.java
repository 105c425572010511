// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// The remote controller's stick positions, each in [-660, 660] (0 = centred).
package dji.sdk.keyvalue.key;

public class RemoteControllerKey {
    private static final String RC = "RemoteController";
    public static final DJIKeyInfo<Integer> KeyStickLeftHorizontal = new DJIKeyInfo<>(RC, "StickLeftHorizontal");
    public static final DJIKeyInfo<Integer> KeyStickLeftVertical = new DJIKeyInfo<>(RC, "StickLeftVertical");
    public static final DJIKeyInfo<Integer> KeyStickRightHorizontal = new DJIKeyInfo<>(RC, "StickRightHorizontal");
    public static final DJIKeyInfo<Integer> KeyStickRightVertical = new DJIKeyInfo<>(RC, "StickRightVertical");
}
