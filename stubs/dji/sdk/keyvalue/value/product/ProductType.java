// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.sdk.keyvalue.value.product;

public enum ProductType {
    DJI_MINI_3,
    DJI_MINI_3_PRO,
    DJI_MINI_4_PRO,
    UNKNOWN
}
