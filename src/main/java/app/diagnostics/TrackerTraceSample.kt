/*
 * Holds one immutable tracker record: session, mode, sequence, timing fields, an optional target
 * box and score, and the input size.
 */
package app.diagnostics

/**
 * The target fields are nullable, so a sample with hasTarget false can carry no box values.
 */
data class TrackerTraceSample(
    val sessionId: String,
    val mode: String,
    val sequence: Long,
    val loopAtNs: Long,
    val sourceDeltaMs: Float?,
    val measurementAgeMs: Float?,
    val measurementDeltaMs: Float?,
    val frameAgeMs: Float?,
    val inferenceMs: Float?,
    val trackingFps: Float,
    val hasTarget: Boolean,
    val targetCxNorm: Float?,
    val targetCyNorm: Float?,
    val targetHeightNorm: Float?,
    val targetScore: Float?,
    val inputWidth: Int,
    val inputHeight: Int,
)
