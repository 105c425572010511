/*
 * Records one tracking measurement: the person or null, input and frame sizes (frame defaulting to
 * input), timestamps with deltas, and inference time.
 */
package com.talralor.minifollow.tracking

data class TrackerMeasurementSample(
    val sequence: Long,
    val person: PersonBox?,
    val inputWidth: Int,
    val inputHeight: Int,
    val frameWidth: Int = inputWidth,
    val frameHeight: Int = inputHeight,
    val sourceFrameAtNs: Long,
    val sourceDeltaMs: Float?,
    val measurementAtNs: Long,
    val measurementDeltaMs: Float?,
    val inferenceMs: Float,
    val roiActive: Boolean = false
)
