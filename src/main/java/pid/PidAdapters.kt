/*
 * Turns a tracked person box into a PidSample of normalized height and horizontal center, then
 * reshapes that sample into the reference and feedback types the follow controller uses. Both
 * conversions copy the same measured values, so one sample can serve as target or measurement.
 */
package pid

import com.talralor.minifollow.tracking.PersonBox
import com.talralor.minifollow.tracking.TrackingGeometry

fun buildSample(
    box: PersonBox?,
    imageWidth: Long,
    imageHeight: Long,
    nominalSampleDeltaSec: Float,
    timeSec: Long
): PidSample? {
    // Yields null whenever the metrics cannot be computed, so callers must handle a missing
    // sample.
    val metrics = TrackingGeometry.toLayoutMetrics(box, imageWidth, imageHeight) ?: return null
    return PidSample(
        heightNormValue = metrics.heightNorm,
        centerXNormValue = metrics.centerXNorm,
        nominalSampleDeltaSec = nominalSampleDeltaSec,
        timeSec = timeSec
    )
}

fun PidSample.toPidTarget(): FollowReference = FollowReference(
    heightNorm = this.heightNormValue,
    centerXNorm = this.centerXNormValue,
    atSec = this.timeSec
)

/**
 * Velocity is fixed at zero and the estimates equal the raw measurement.
 */
fun PidSample.toPidFeedback(): CameraInfo = CameraInfo(
    heightNorm = this.heightNormValue,
    velocityPxPerSec = 0f,
    estimatedHeightNorm = this.heightNormValue,
    estimatedCenterXNorm = this.centerXNormValue
)
