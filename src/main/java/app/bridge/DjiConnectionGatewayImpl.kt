/*
 * Maps ConnectionCallbacks onto DjiBridge: connecting adds its connection listener, disconnecting
 * removes it, and status changes become registration requests.
 */
package app.bridge

import com.talralor.minifollow.dji.DjiBridge

object DjiConnectionGatewayImpl : ConnectionCallbacks {
    override fun onConnected() {
        DjiBridge.addConnectionListener()
    }

    override fun onDisconnected() {
        DjiBridge.removeConnectionListener()
    }

    override fun getDeviceName(): String = DjiBridge.getDeviceName()

    override fun onStatusChanged(enabled: Boolean, force: Boolean, source: String) {
        DjiBridge.requestRegistration(enabled, force, source)
    }
}
