// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.common.error;

public interface IDJIError {
    String errorCode();
    String description();
}
