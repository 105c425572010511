// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// This class is the aircraft itself: the key values it holds (those last set, by the app or by a
// run or test acting as the aircraft), the listeners that hear them change, its media files, its
// virtual-stick state and its link. A run or a test acts as the aircraft through its static methods.
package dji.v5.manager;

import android.os.Handler;
import android.os.Looper;

import dji.sdk.keyvalue.key.DJIKeyInfo;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.key.ProductKey;
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam;
import dji.sdk.media.MediaFile;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAircraft {
    /** The product id reported to the SDK callback on connect and disconnect. */
    public static final int PRODUCT_ID = 1;

    static final Map<String, Object> values = new HashMap<>();
    static final List<Listening> listenings = new CopyOnWriteArrayList<>();
    static final List<MediaFile> mediaFiles = new ArrayList<>();
    static volatile boolean connected;
    static volatile boolean refusesVirtualStick;
    static volatile boolean virtualStickEnabled;
    static volatile boolean virtualStickAdvancedMode;
    static volatile boolean mediaModeEnabled;
    static volatile VirtualStickFlightControlParam virtualStickParam;

    private StandInAircraft() {
    }

    static final class Listening {
        final String identifier;
        final Object holder;
        final CommonCallbacks.KeyListener<Object> listener;

        Listening(String identifier, Object holder, CommonCallbacks.KeyListener<Object> listener) {
            this.identifier = identifier;
            this.holder = holder;
            this.listener = listener;
        }
    }

    /** The aircraft reports a value: it is stored and every listener of the key hears the change. */
    public static synchronized <T> void setValue(DJIKeyInfo<T> keyInfo, T value) {
        put(keyInfo.getIdentifier(), value);
    }

    /** The value the aircraft holds for a key (as last set by the app or the aircraft), or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getValue(DJIKeyInfo<T> keyInfo) {
        return (T) values.get(keyInfo.getIdentifier());
    }

    /** The media files on the aircraft's storage, oldest first. */
    public static synchronized List<MediaFile> getMediaFiles() {
        return new ArrayList<>(mediaFiles);
    }

    /** Whether the aircraft is in virtual-stick mode. */
    public static boolean isVirtualStickEnabled() {
        return virtualStickEnabled;
    }

    /** The stick parameters the aircraft flies by (the last ones received in virtual-stick mode), or null. */
    public static VirtualStickFlightControlParam getVirtualStickParam() {
        return virtualStickParam;
    }

    /** Whether the SDK asked for virtual-stick advanced mode. */
    public static boolean isVirtualStickAdvancedModeEnabled() {
        return virtualStickAdvancedMode;
    }

    /** Whether the aircraft is in playback (media) mode. */
    public static boolean isMediaModeEnabled() {
        return mediaModeEnabled;
    }

    /** The aircraft refuses (true) or accepts (false) to enter virtual-stick mode from now on. */
    public static void refuseVirtualStick(boolean refuse) {
        refusesVirtualStick = refuse;
    }

    /** The aircraft's link comes up; the SDK reports the product connected once the app is registered. */
    public static void connect() {
        if (SDKManager.getInstance().isRegistered()) {
            productConnected();
        }
    }

    /** The aircraft's link drops: virtual-stick mode ends and the SDK reports the product disconnected. */
    public static void disconnect() {
        if (!connected) return;
        connected = false;
        virtualStickEnabled = false;
        virtualStickParam = null;
        setValue(ProductKey.KeyConnection, false);
        SDKManager.getInstance().post(callback -> callback.onProductDisconnect(PRODUCT_ID));
    }

    /** Back to a fresh aircraft and SDK: nothing set, nothing listening, no files, not connected. */
    public static synchronized void reset() {
        values.clear();
        listenings.clear();
        mediaFiles.clear();
        connected = false;
        refusesVirtualStick = false;
        virtualStickEnabled = false;
        virtualStickAdvancedMode = false;
        virtualStickParam = null;
        mediaModeEnabled = false;
        SDKManager.getInstance().reset();
    }

    /** The SDK asks the aircraft to enter virtual-stick mode. */
    public static void enterVirtualStick(CommonCallbacks.CompletionCallback callback) {
        if (!connected) {
            callback.onFailure(notConnected());
        } else if (refusesVirtualStick) {
            callback.onFailure(error("VIRTUAL_STICK_REFUSED", "The aircraft refused virtual stick control"));
        } else {
            virtualStickEnabled = true;
            callback.onSuccess();
        }
    }

    /** The SDK asks the aircraft to leave virtual-stick mode. */
    public static void leaveVirtualStick(CommonCallbacks.CompletionCallback callback) {
        if (!connected) {
            callback.onFailure(notConnected());
            return;
        }
        virtualStickEnabled = false;
        virtualStickParam = null;
        callback.onSuccess();
    }

    public static void setVirtualStickAdvancedMode(boolean enabled) {
        virtualStickAdvancedMode = enabled;
    }

    /** Advanced stick parameters reach the aircraft only in virtual-stick advanced mode. */
    public static void receiveVirtualStickParam(VirtualStickFlightControlParam param) {
        if (virtualStickEnabled && virtualStickAdvancedMode) virtualStickParam = param;
    }

    /** The SDK switches the aircraft's playback (media) mode. */
    public static void setMediaMode(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        if (!connected) {
            callback.onFailure(notConnected());
            return;
        }
        mediaModeEnabled = enabled;
        callback.onSuccess();
    }

    /** The aircraft's media files for the SDK, or null after reporting the failure when not connected. */
    public static synchronized List<MediaFile> pullMediaFiles(CommonCallbacks.CompletionCallback callback) {
        if (!connected) {
            callback.onFailure(notConnected());
            return null;
        }
        return new ArrayList<>(mediaFiles);
    }

    static void productConnected() {
        if (connected) return;
        connected = true;
        setValue(ProductKey.KeyConnection, true);
        SDKManager.getInstance().post(callback -> callback.onProductConnect(PRODUCT_ID));
    }

    @SuppressWarnings("unchecked")
    static synchronized void put(String identifier, Object value) {
        Object old = values.put(identifier, value);
        for (Listening listening : listenings) {
            if (listening.identifier.equals(identifier)) {
                listening.listener.onValueChange(old, value);
            }
        }
    }

    static synchronized void addMediaFile(String extension) {
        int index = mediaFiles.size() + 1;
        mediaFiles.add(new MediaFile(index, String.format(java.util.Locale.US, "DJI_%04d.%s", index, extension)));
    }

    static IDJIError error(String code, String description) {
        return new IDJIError() {
            @Override
            public String errorCode() {
                return code;
            }

            @Override
            public String description() {
                return description;
            }
        };
    }

    static IDJIError notConnected() {
        return error("NOT_CONNECTED", "The aircraft is not connected");
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
