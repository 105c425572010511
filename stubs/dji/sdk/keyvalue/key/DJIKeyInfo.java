// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

public class DJIKeyInfo<T> {
    private final String identifier;

    public DJIKeyInfo(String componentType, String name) {
        this.identifier = componentType + "." + name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
