/*
 * Label, command, timing and finished flag for one profile step.
 */
package app.diagnostics

internal data class GimbalIdentificationSample(
    val label: String,
    val commandNormalized: Float,
    val elapsedMs: Long,
    val phaseElapsedMs: Long,
    val isFinished: Boolean,
)
