package com.talralor.minifollow.ui.follow.control

/**
 * Keeps smoothed state for each axis across calls, so one instance belongs to one control stream.
 */
internal class GimbalCommandSmoother(
    private val smoothingFactor: Float = 0.28f
) {
    private var smoothedYaw = 0f
    private var smoothedPitch = 0f
    private var smoothedRoll = 0f
    private var smoothedZoom = 0f

    fun update(
        input: FollowManualControlInput,
        options: FollowControlOptions,
        sticksValid: Boolean
    ): FollowManualCommandSnapshot {
        val yaw = gateStickInput(input.readForeAft(), options, sticksValid)
        val pitch = gateStickInput(input.readLateral(), options, sticksValid)
        val roll = gateStickInput(input.readYaw(), options, sticksValid)
        val zoom = gateStickInput(input.readVertical(), options, sticksValid)

        // Activity comes from the gated raw input rather than the smoothed value, so a released
        // stick reads inactive on the very next call.
        val yawActive = kotlin.math.abs(yaw) > 0f
        val pitchActive = kotlin.math.abs(pitch) > 0f
        val rollActive = kotlin.math.abs(roll) > 0f
        val zoomActive = kotlin.math.abs(zoom) > 0f

        // Each call moves the smoothed value 28% of the way to the input. A jump from 0 to 1 gives
        // 0.28, then 0.4816.
        smoothedYaw += (yaw - smoothedYaw) * smoothingFactor
        smoothedPitch += (pitch - smoothedPitch) * smoothingFactor
        smoothedRoll += (roll - smoothedRoll) * smoothingFactor
        smoothedZoom += (zoom - smoothedZoom) * smoothingFactor

        // In input order (fore-aft, lateral, yaw, vertical): fore-aft and lateral go to 9 m/s, yaw
        // to 100 deg/s and vertical to 2.5 m/s. Gain equals the clamp, so a full stick maps
        // exactly to the limit.
        return FollowManualCommandSnapshot(
            limitAxis(yawActive, smoothedYaw, 9f, 9f),
            limitAxis(pitchActive, smoothedPitch, 9f, 9f),
            limitAxis(rollActive, smoothedRoll, 100f, 100f),
            limitAxis(zoomActive, smoothedZoom, 2.5f, 2.5f),
            yawActive,
            pitchActive,
            rollActive,
            zoomActive
        )
    }

    // A released axis keeps decaying until the smoothed value drops below 0.02, then snaps to zero.
    fun limitAxis(active: Boolean, value: Float, gain: Float, maxDegPerSec: Float): Float {
        // After a full-stick release the value goes 1, 0.72, 0.518 and so on. It falls below 0.02
        // after 12 calls, since 0.72^12 is about 0.019.
        return if (active || kotlin.math.abs(value) >= 0.02f) {
            ((value * gain).coerceIn(-maxDegPerSec, maxDegPerSec))
        } else {
            0f
        }
    }
}
