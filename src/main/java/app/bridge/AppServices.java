/*
 * Acts as the single access point for the hardware gateways: each one is a static field filled
 * from another singleton when the class loads, and every getter returns that same reference. The
 * connection and device-name callbacks fall through to DiagnosticsListener's own default bodies,
 * while USB, permission, version and status calls go straight to DjiBridge's companion. The camera
 * keys keep no state here; they read the camera mode and the recording flag from DjiBridge at the
 * moment of each press.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import dji.common.camera.SettingsDefinitions;

import org.jetbrains.annotations.NotNull;

/**
 * Only INSTANCE is created here, and all gateway fields are static, so any further instance would
 * share the same gateways.
 */
public final class AppServices implements DiagnosticsListener {
    @NotNull
    public static final AppServices INSTANCE = new AppServices();
    /**
     * Static fields initialize in declaration order on first use of the class, so each gateway
     * reference is fixed from then on and the getters below never create new objects.
     */
    @NotNull
    public static final ConnectionCallbacks connectionManager = DjiConnectionGatewayImpl.INSTANCE;
    @NotNull
    public static final FlightStatus status = DjiFlightStatus.INSTANCE;
    @NotNull
    public static final CameraControl camera = CameraGatewayImpl.INSTANCE;
    @NotNull
    public static final FlightControl flightControl = FlightGatewayImpl.INSTANCE;
    @NotNull
    public static final GimbalControl gimbal = DjiFlightAdapter.INSTANCE;

    /**
     * These overrides add nothing to DiagnosticsListener's default methods, so their behaviour
     * follows those defaults.
     */
    @Override
    public void onConnected() {
        DiagnosticsListener.super.onConnected();
    }

    @Override
    public void onDisconnected() {
        DiagnosticsListener.super.onDisconnected();
    }

    @Override
    @NotNull
    public String getDeviceName() {
        return DiagnosticsListener.super.getDeviceName();
    }

    @Override
    public void onStatusChanged(boolean enabled, boolean force, @NotNull String source) {
        DiagnosticsListener.super.onStatusChanged(enabled, force, source);
    }

    @Override
    @NotNull
    public CameraControl getCamera() {
        return camera;
    }

    @Override
    @NotNull
    public FlightStatus getStatus() {
        return status;
    }

    @Override
    @NotNull
    public GimbalControl getGimbal() {
        return gimbal;
    }

    @Override
    @NotNull
    public ConnectionCallbacks getConnectionManager() {
        return connectionManager;
    }

    @Override
    @NotNull
    public FlightControl getFlightControl() {
        return flightControl;
    }

    /**
     * Both arguments and the status text go to DjiBridge's companion unchanged; nothing is
     * recorded in this class.
     */
    @Override
    public void applyUsbState(boolean targetConnected, boolean hasPermission, @NotNull String statusText) {
        DjiBridge.Companion.applyUsbState(targetConnected, hasPermission, statusText);
    }

    @Override
    public void onPermissionResult(boolean present, boolean hasPermission, @NotNull String source) {
        DjiBridge.Companion.onPermissionResult(present, hasPermission, source);
    }

    /**
     * The capture keys act on the camera mode: the primary key does the mode's own capture and
     * volume-down the other one. A recording in progress is stopped by the recording key. Mask 1
     * selects CameraControl's default result callback.
     */
    @Override
    public void onPrimaryKeyPressed() {
        // The mode is read again on every press, so switching mode between presses changes what
        // the same key does, and any mode other than RECORD_VIDEO is handled as photo mode.
        if (DjiBridge.Companion.getCameraMode() == SettingsDefinitions.CameraMode.RECORD_VIDEO) {
            toggleRecording();
        } else {
            CameraControl.shootPhoto(camera, null, 1, null);
        }
    }

    @Override
    public void onVolumeDownPressed() {
        if (DjiBridge.Companion.getCameraMode() == SettingsDefinitions.CameraMode.RECORD_VIDEO) {
            CameraControl.shootPhoto(camera, null, 1, null);
        } else {
            toggleRecording();
        }
    }

    /**
     * Chooses stop or start from DjiBridge's recording flag at call time: a press while recording
     * stops it, and a press while idle starts it.
     */
    private void toggleRecording() {
        if (DjiBridge.Companion.isRecording()) {
            CameraControl.stopRecordVideo(camera, null, 1, null);
        } else {
            CameraControl.startRecordVideo(camera, null, 1, null);
        }
    }

    /**
     * Both text values are fetched from DjiBridge on each call, with no caching.
     */
    @Override
    @NotNull
    public String sdkVersion() {
        return DjiBridge.Companion.sdkVersion();
    }

    @Override
    @NotNull
    public String statusText() {
        return DjiBridge.Companion.statusText();
    }
}
