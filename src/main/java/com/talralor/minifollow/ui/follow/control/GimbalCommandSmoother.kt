package com.talralor.minifollow.ui.follow.control

/**
 * Keeps smoothed state for each axis across calls, so one instance belongs to one control stream.
 */
internal class GimbalCommandSmoother(
    private val smoothingFactor: Float = 0.28f
) {
    private var smoothedForeAft = 0f
    private var smoothedLateral = 0f
    private var smoothedYaw = 0f
    private var smoothedVertical = 0f

    fun update(
        input: FollowManualControlInput,
        options: FollowControlOptions,
        sticksValid: Boolean
    ): FollowManualCommandSnapshot {
        val foreAft = gateStickInput(input.readForeAft(), options, sticksValid)
        val lateral = gateStickInput(input.readLateral(), options, sticksValid)
        val yaw = gateStickInput(input.readYaw(), options, sticksValid)
        val vertical = gateStickInput(input.readVertical(), options, sticksValid)

        // Activity comes from the gated raw input rather than the smoothed value, so a released
        // stick reads inactive on the very next call.
        val foreAftActive = kotlin.math.abs(foreAft) > 0f
        val lateralActive = kotlin.math.abs(lateral) > 0f
        val yawActive = kotlin.math.abs(yaw) > 0f
        val verticalActive = kotlin.math.abs(vertical) > 0f

        // Each call moves the smoothed value 28% of the way to the input. A jump from 0 to 1 gives
        // 0.28, then 0.4816.
        smoothedForeAft += (foreAft - smoothedForeAft) * smoothingFactor
        smoothedLateral += (lateral - smoothedLateral) * smoothingFactor
        smoothedYaw += (yaw - smoothedYaw) * smoothingFactor
        smoothedVertical += (vertical - smoothedVertical) * smoothingFactor

        // In input order (fore-aft, lateral, yaw, vertical): fore-aft and lateral go to 9 m/s, yaw
        // to 100 deg/s and vertical to 2.5 m/s. Gain equals the clamp, so a full stick maps
        // exactly to the limit.
        return FollowManualCommandSnapshot(
            limitAxis(foreAftActive, smoothedForeAft, 9f, 9f),
            limitAxis(lateralActive, smoothedLateral, 9f, 9f),
            limitAxis(yawActive, smoothedYaw, 100f, 100f),
            limitAxis(verticalActive, smoothedVertical, 2.5f, 2.5f),
            foreAftActive,
            lateralActive,
            yawActive,
            verticalActive
        )
    }

    // A released axis keeps decaying until the smoothed value drops below 0.02, then snaps to zero.
    fun limitAxis(active: Boolean, value: Float, gain: Float, maxMagnitude: Float): Float {
        // After a full-stick release the value goes 1, 0.72, 0.518 and so on. It falls below 0.02
        // after 12 calls, since 0.72^12 is about 0.019.
        return if (active || kotlin.math.abs(value) >= 0.02f) {
            ((value * gain).coerceIn(-maxMagnitude, maxMagnitude))
        } else {
            0f
        }
    }
}
