// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

public class DJIActionKeyInfo<P, R> extends DJIKeyInfo<P> {
    public DJIActionKeyInfo(String componentType, String name) {
        super(componentType, name);
    }
}
