package app.bridge;

import org.jetbrains.annotations.NotNull;

/**
 * Connection lifecycle. onStatusChanged reports connected and ready separately and always carries
 * a non-null message.
 */
public interface ConnectionCallbacks {
    @NotNull
    String getDeviceName();
    void onConnected();
    void onDisconnected();
    void onStatusChanged(boolean connected, boolean ready, @NotNull String statusMessage);
}
