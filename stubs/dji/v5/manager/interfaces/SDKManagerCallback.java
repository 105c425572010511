// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.manager.interfaces;

import dji.v5.common.error.IDJIError;
import dji.v5.common.register.DJISDKInitEvent;

public interface SDKManagerCallback {
    void onRegisterSuccess();
    void onRegisterFailure(IDJIError error);
    void onProductDisconnect(int productId);
    void onProductConnect(int productId);
    void onProductChanged(int productId);
    void onInitProcess(DJISDKInitEvent event, int totalProcess);
    void onDatabaseDownloadProgress(long current, long total);
}
