package pid

/**
 * One tracked-person measurement in layout units: box height and horizontal centre, the nominal
 * time between samples and the sample time.
 */
data class PidSample(
    val heightNormValue: Float,
    val centerXNormValue: Float,
    val nominalSampleDeltaSec: Float,
    val timeSec: Long
)
