// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// Init always completes and registration always succeeds; callbacks arrive on the main thread.
package dji.v5.manager;

import android.content.Context;

import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.interfaces.SDKManagerCallback;

public class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();

    private volatile SDKManagerCallback callback;
    private volatile boolean registered;

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        post(cb -> cb.onInitProcess(DJISDKInitEvent.START_TO_INITIALIZE, 0));
        post(cb -> cb.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100));
    }

    public void registerApp() {
        post(cb -> {
            registered = true;
            cb.onRegisterSuccess();
            StandInAircraft.productConnected();
        });
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getSDKVersion() {
        return "5 (stand-in)";
    }

    interface Event {
        void deliver(SDKManagerCallback callback);
    }

    void post(Event event) {
        StandInAircraft.mainHandler().post(() -> {
            SDKManagerCallback cb = callback;
            if (cb != null) event.deliver(cb);
        });
    }

    void reset() {
        callback = null;
        registered = false;
    }
}
