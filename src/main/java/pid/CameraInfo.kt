package pid

/**
 * The latest measured framing of the person, as fed back to the follow controllers.
 */
data class CameraInfo(
    val heightNorm: Float,
    val velocityPxPerSec: Float,
    val estimatedHeightNorm: Float,
    val estimatedCenterXNorm: Float
)
