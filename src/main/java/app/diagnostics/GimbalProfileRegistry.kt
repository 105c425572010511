/*
 * Holds the only gimbal identification profile, step_v1. It is a 9800 ms sequence of settle
 * periods and positive, negative and half-size steps, and resolve returns it for any id.
 */
package app.diagnostics

import java.util.Locale

internal object GimbalProfileRegistry {
    const val DEFAULT_ID: String = "step_v1"

    /**
     * The scales multiply the clamped amplitude in sampleAt, so the half steps command half of it.
     * The 100 ms sample period is only stored here.
     */
    private val DEFAULT_PROFILE: GimbalIdentificationProfile = GimbalIdentificationProfile(
        id = DEFAULT_ID,
        samplePeriodMs = 100L,
        segments = listOf(
            TimedCommandSegment("settle_0", durationMs = 1_500L, commandScale = 0f),
            TimedCommandSegment("step_pos_1", durationMs = 1_200L, commandScale = 1f),
            TimedCommandSegment("settle_1", durationMs = 1_200L, commandScale = 0f),
            TimedCommandSegment("step_neg_1", durationMs = 1_200L, commandScale = -1f),
            TimedCommandSegment("settle_2", durationMs = 1_200L, commandScale = 0f),
            TimedCommandSegment("step_pos_half", durationMs = 1_100L, commandScale = 0.50f),
            TimedCommandSegment("step_neg_half", durationMs = 1_100L, commandScale = -0.50f),
            TimedCommandSegment("settle_end", durationMs = 1_300L, commandScale = 0f),
        ),
    )

    // Only one profile exists; unknown ids fall back to it.
    fun resolve(profileId: String?): GimbalIdentificationProfile {
        // Ids are trimmed and lower-cased before matching, so " STEP_V1 " matches DEFAULT_ID, and
        // null or blank ids take the same profile.
        return when (profileId?.trim()?.lowercase(Locale.ROOT)) {
            null, "", DEFAULT_ID -> DEFAULT_PROFILE
            else -> DEFAULT_PROFILE
        }
    }
}
