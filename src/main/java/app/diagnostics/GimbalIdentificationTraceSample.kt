/*
 * Holds one immutable record that pairs a normalized and a per-second command with optional
 * gimbal-pitch, timing and target readings, keyed by session, profile and phase.
 */
package app.diagnostics

/**
 * As a data class, it gets value-based equals, hashCode, copy and toString from these properties.
 */
data class GimbalIdentificationTraceSample(
    val sessionId: String,
    val profileId: String,
    val phase: String,
    val loopAtNs: Long,
    val elapsedMs: Long,
    val phaseElapsedMs: Long,
    val commandNormalized: Float,
    val commandDegPerSec: Float,
    val gimbalPitchDeg: Float?,
    val gimbalPitchAgeMs: Float?,
    val commandAgeMs: Float?,
    val measurementAgeMs: Float?,
    val frameAgeMs: Float?,
    val inferenceMs: Float?,
    val targetCyNorm: Float?,
    val targetHeightNorm: Float?,
    val targetScore: Float?,
)
