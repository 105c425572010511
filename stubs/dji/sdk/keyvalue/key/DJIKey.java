// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

public class DJIKey<T> {
    private final DJIKeyInfo<?> keyInfo;

    DJIKey(DJIKeyInfo<?> keyInfo) {
        this.keyInfo = keyInfo;
    }

    public DJIKeyInfo<?> getKeyInfo() {
        return keyInfo;
    }

    public static class ActionKey<P, R> extends DJIKey<P> {
        ActionKey(DJIActionKeyInfo<P, R> keyInfo) {
            super(keyInfo);
        }
    }
}
