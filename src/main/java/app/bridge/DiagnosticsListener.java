/*
 * Sends each connection callback and the device-name read of a DjiFacade to the
 * ConnectionCallbacks that getConnectionManager returns. An implementer then only supplies that
 * manager, and these defaults forward to it unchanged.
 */
package app.bridge;

import org.jetbrains.annotations.NotNull;

/**
 * A DjiFacade whose connection callbacks go to its connection service.
 */
public interface DiagnosticsListener extends DjiFacade {
    @Override
    default void onConnected() {
        getConnectionManager().onConnected();
    }

    @Override
    default void onDisconnected() {
        getConnectionManager().onDisconnected();
    }

    @Override
    @NotNull
    default String getDeviceName() {
        return getConnectionManager().getDeviceName();
    }

    @Override
    default void onStatusChanged(boolean enabled, boolean force, @NotNull String source) {
        getConnectionManager().onStatusChanged(enabled, force, source);
    }
}
