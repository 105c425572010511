// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.product.ProductType;

public class ProductKey {
    public static final DJIKeyInfo<Boolean> KeyConnection = new DJIKeyInfo<>("Product", "Connection");
    public static final DJIKeyInfo<ProductType> KeyProductType = new DJIKeyInfo<>("Product", "ProductType");
    public static final DJIKeyInfo<String> KeyFirmwareVersion = new DJIKeyInfo<>("Product", "FirmwareVersion");
}
