package app.bridge;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton binding each service interface to a Dji singleton. The fields are static final, so the
 * bindings are fixed once the class loads.
 */
public final class AppServices implements DiagnosticsListener {
    @NotNull
    public static final AppServices INSTANCE = new AppServices();
    @NotNull
    public static final ConnectionCallbacks connectionManager = DjiConnectionCallbacks.INSTANCE;
    @NotNull
    public static final FlightStatus status = DjiFlightStatus.INSTANCE;
    @NotNull
    public static final CameraControl mission = DjiCameraControl.INSTANCE;
    @NotNull
    public static final FlightControl flightControl = DjiFlightControl.INSTANCE;
    @NotNull
    public static final GimbalControl aircraft = DjiFlightAdapter.INSTANCE;

    /**
     * The lifecycle and device-name methods delegate to DiagnosticsListener's default methods.
     * This class adds no behavior of its own.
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
    public void onStatusChanged(boolean connected, boolean ready, @NotNull String statusMessage) {
        DiagnosticsListener.super.onStatusChanged(connected, ready, statusMessage);
    }

    /**
     * The getters return the static fields, so every caller shares the same instances.
     */
    @Override
    @NotNull
    public CameraControl getMission() {
        return mission;
    }

    @Override
    @NotNull
    public FlightStatus getStatus() {
        return status;
    }

    @Override
    @NotNull
    public GimbalControl getAircraft() {
        return aircraft;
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
}
