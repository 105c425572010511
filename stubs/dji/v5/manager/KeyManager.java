// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// Values are those the aircraft holds (StandInAircraft): a value nobody set reads as null. Sets and
// actions need the aircraft connected; an action changes the state it implies.
package dji.v5.manager;

import dji.sdk.keyvalue.key.CameraKey;
import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.GimbalKey;
import dji.sdk.keyvalue.value.common.Attitude;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotation;
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotationMode;
import dji.v5.common.callback.CommonCallbacks;

public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(DJIKey<T> key) {
        synchronized (StandInAircraft.class) {
            return (T) StandInAircraft.values.get(id(key));
        }
    }

    /**
     * Here the callback runs at once on the caller's thread, before this method returns. In the
     * SDK, the answer comes later, after the request reaches the aircraft.
     */
    public <T> void getValue(DJIKey<T> key, CommonCallbacks.CompletionCallbackWithParam<T> callback) {
        T value = getValue(key);
        if (!StandInAircraft.connected) {
            callback.onFailure(StandInAircraft.notConnected());
        } else if (value == null) {
            callback.onFailure(StandInAircraft.error("NO_VALUE", "The aircraft has no value for " + id(key)));
        } else {
            callback.onSuccess(value);
        }
    }

    public <T> void setValue(DJIKey<T> key, T value, CommonCallbacks.CompletionCallback callback) {
        if (!StandInAircraft.connected) {
            if (callback != null) callback.onFailure(StandInAircraft.notConnected());
            return;
        }
        StandInAircraft.put(id(key), value);
        if (callback != null) callback.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public <T> void listen(DJIKey<T> key, Object holder, CommonCallbacks.KeyListener<T> listener) {
        StandInAircraft.listenings.add(new StandInAircraft.Listening(id(key), holder, (CommonCallbacks.KeyListener<Object>) listener));
    }

    public void cancelListen(DJIKey<?> key, Object holder) {
        StandInAircraft.listenings.removeIf(l -> l.holder == holder && l.identifier.equals(id(key)));
    }

    public void cancelListen(Object holder) {
        StandInAircraft.listenings.removeIf(l -> l.holder == holder);
    }

    public <P, R> void performAction(DJIKey.ActionKey<P, R> key, CommonCallbacks.CompletionCallbackWithParam<R> callback) {
        performAction(key, null, callback);
    }

    /**
     * Like the value callback above, this performs the action and calls back at once on the
     * calling thread. In the SDK, the result arrives asynchronously once the aircraft responds.
     */
    @SuppressWarnings("unchecked")
    public <P, R> void performAction(DJIKey.ActionKey<P, R> key, P param, CommonCallbacks.CompletionCallbackWithParam<R> callback) {
        if (!StandInAircraft.connected) {
            if (callback != null) callback.onFailure(StandInAircraft.notConnected());
            return;
        }
        act(id(key), param);
        if (callback != null) callback.onSuccess((R) new EmptyMsg());
    }

    /** What the aircraft does on each action. */
    private static void act(String action, Object param) {
        if (is(action, FlightControllerKey.KeyStartTakeoff.getIdentifier())) {
            StandInAircraft.setValue(FlightControllerKey.KeyAreMotorsOn, true);
            StandInAircraft.setValue(FlightControllerKey.KeyIsFlying, true);
        } else if (is(action, FlightControllerKey.KeyStartAutoLanding.getIdentifier())
                || is(action, FlightControllerKey.KeyConfirmLanding.getIdentifier())) {
            StandInAircraft.setValue(FlightControllerKey.KeyIsFlying, false);
            StandInAircraft.setValue(FlightControllerKey.KeyAreMotorsOn, false);
        } else if (is(action, FlightControllerKey.KeySetHomeLocationUsingAircraftCurrentLocation.getIdentifier())) {
            StandInAircraft.setValue(FlightControllerKey.KeyIsHomeLocationSet, true);
        } else if (is(action, CameraKey.KeyStartShootPhoto.getIdentifier())) {
            StandInAircraft.setValue(CameraKey.KeyIsShootingPhoto, true);
            StandInAircraft.addMediaFile("JPG");
            StandInAircraft.setValue(CameraKey.KeyIsShootingPhoto, false);
        } else if (is(action, CameraKey.KeyStartRecord.getIdentifier())) {
            StandInAircraft.setValue(CameraKey.KeyRecordingTime, 0);
            StandInAircraft.setValue(CameraKey.KeyIsRecording, true);
        } else if (is(action, CameraKey.KeyStopRecord.getIdentifier())) {
            if (Boolean.TRUE.equals(StandInAircraft.getValue(CameraKey.KeyIsRecording))) {
                StandInAircraft.addMediaFile("MP4");
            }
            StandInAircraft.setValue(CameraKey.KeyIsRecording, false);
        } else if (is(action, GimbalKey.KeyRotateByAngle.getIdentifier())) {
            rotate((GimbalAngleRotation) param);
        } else {
            // Any other action (a gimbal speed rotation) is kept as the aircraft's state.
            StandInAircraft.put(action, param);
        }
    }

    /**
     * The new attitude is set at once. The duration is ignored and no angle limit is applied,
     * unlike a real gimbal, which turns over the given time within its mechanical range.
     */
    private static void rotate(GimbalAngleRotation rotation) {
        Attitude now = StandInAircraft.getValue(GimbalKey.KeyGimbalAttitude);
        boolean relative = rotation.getMode() == GimbalAngleRotationMode.RELATIVE_ANGLE;
        StandInAircraft.setValue(GimbalKey.KeyGimbalAttitude, new Attitude(
                axis(now == null ? null : now.getPitch(), rotation.getPitch(), rotation.getPitchIgnored(), relative),
                axis(now == null ? null : now.getRoll(), rotation.getRoll(), rotation.getRollIgnored(), relative),
                axis(now == null ? null : now.getYaw(), rotation.getYaw(), rotation.getYawIgnored(), relative)));
    }

    private static Double axis(Double current, Double target, Boolean ignored, boolean relative) {
        double base = current == null ? 0.0 : current;
        if (Boolean.TRUE.equals(ignored) || target == null) return base;
        return relative ? base + target : target;
    }

    private static boolean is(String action, String identifier) {
        return action.equals(identifier);
    }

    private static String id(DJIKey<?> key) {
        return key.getKeyInfo().getIdentifier();
    }
}
