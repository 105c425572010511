package app.bridge;

import org.jetbrains.annotations.NotNull;

/**
 * Connection lifecycle. onStatusChanged takes the enabled and force flags separately and always
 * carries a non-null source.
 */
public interface ConnectionCallbacks {
    @NotNull
    String getDeviceName();
    void onConnected();
    void onDisconnected();
    void onStatusChanged(boolean enabled, boolean force, @NotNull String source);
}
