/*
 * Options for a gimbal identification run: profile, amplitude, optional label.
 */
package app.diagnostics

data class GimbalIdentificationRequest(
    val profileId: String = GimbalProfileRegistry.DEFAULT_ID,
    val amplitudeNormalized: Float = 0.22f,
    val sessionLabel: String? = null,
)
