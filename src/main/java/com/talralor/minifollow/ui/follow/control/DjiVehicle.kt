/*
 * Implements VirtualStickController by passing every call straight through to DjiBridge, holding
 * no state of its own. Stick mode, stick commands and ground distance and gimbal telemetry all
 * come from the bridge, so control code can depend on the interface. FollowControlDependencies
 * uses this object as its default vehicle, and GimbalFollowController uses its last-known gimbal
 * reading as its default fallback.
 */
package com.talralor.minifollow.ui.follow.control

import com.talralor.minifollow.dji.DjiBridge

object DjiVehicle : VirtualStickController {

    override fun enableVirtualStick(onResult: (Boolean, String) -> Unit) =
        DjiBridge.enableVirtualStick(onResult)

    override fun disableVirtualStick() =
        DjiBridge.disableVirtualStick()

    override fun isVirtualStickEnabled(): Boolean =
        DjiBridge.isVirtualStickEnabled()

    override fun sendVirtualStickCommand(
        pitch: Float,
        roll: Float,
        yaw: Float,
        throttle: Float
    ): Boolean = DjiBridge.sendVirtualStickCommand(pitch, roll, yaw, throttle)

    override fun setPitchCommand(value: Float) {
        DjiBridge.setPitchCommand(value)
    }

    override fun stopSticks() =
        DjiBridge.stopVirtualSticks()

    override fun readPitchDegrees(): Float? {
        return DjiBridge.readPitchDegrees()
    }

    override fun readGroundDistanceMeters(): Float? {
        return DjiBridge.readGroundDistanceMeters()
    }

    /**
     * Returns the bridge's last gimbal pitch reading without an age limit; GimbalFollowController
     * reads it only until it has its own first reading.
     */
    override fun readLastKnownGimbalPitchTelemetry(): DjiBridge.GimbalTelemetry? {
        return DjiBridge.readLastKnownGimbalPitchTelemetry()
    }

    /**
     * Passes maxAgeMs through to the bridge, which the no-argument variant above does not take.
     */
    override fun readGimbalPitchTelemetry(maxAgeMs: Long): DjiBridge.GimbalTelemetry? {
        return DjiBridge.readGimbalPitchTelemetry(maxAgeMs)
    }

    override fun getStickState(): DjiBridge.VirtualStickState {
        return DjiBridge.readVirtualStickState()
    }
}
