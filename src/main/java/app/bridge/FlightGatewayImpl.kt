/*
 * Implements FlightControl as a stateless pass-through to DjiBridge. Each command forwards its
 * arguments and onResult callback unchanged, so checks on values such as altitudes and distances
 * are left to the bridge.
 */
package app.bridge

import com.talralor.minifollow.dji.DjiBridge

object FlightGatewayImpl : FlightControl {
    override fun setGoHomeAltitude(altitude: Int, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setGoHomeAltitude(altitude, onResult)
    }

    override fun startAutoTakeoff(onResult: (Boolean, String) -> Unit) {
        DjiBridge.startAutoTakeoff(onResult)
    }

    override fun forceLanding(onResult: (Boolean, String) -> Unit) {
        DjiBridge.forceLanding(onResult)
    }

    /**
     * reset() takes no callback, so this layer gives callers no confirmation that it finished.
     */
    override fun reset() {
        DjiBridge.reset()
    }

    /**
     * distanceM is nullable and forwarded together with enabled; how a null distance combines with
     * either flag is decided by DjiBridge.
     */
    override fun setMaxFlightDistance(enabled: Boolean, distanceM: Int?, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setMaxFlightDistance(enabled, distanceM, onResult)
    }

    override fun cancelAutoLanding(onResult: (Boolean, String) -> Unit) {
        DjiBridge.cancelAutoLanding(onResult)
    }

    override fun setMaxFlightAltitude(altitude: Int, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setMaxFlightAltitude(altitude, onResult)
    }

    override fun disableVirtualStick(onResult: (Boolean, String) -> Unit) {
        DjiBridge.disableVirtualStick(onResult)
    }

    override fun setMiniFlightProfile(profile: DjiBridge.FlightProfile, onResult: (Boolean, String) -> Unit) {
        DjiBridge.setMiniFlightProfile(profile, onResult)
    }

    override fun refreshHomePointToAircraft(onResult: (Boolean, String) -> Unit) {
        DjiBridge.refreshHomePointToAircraft(onResult)
    }

    override fun startAutoLanding(onResult: (Boolean, String) -> Unit) {
        DjiBridge.startAutoLanding(onResult)
    }
}
