/*
 * Pairs a label with a duration and a command scale as one immutable value.
 */
package app.diagnostics

data class TimedCommandSegment(
    val label: String,
    val durationMs: Long,
    val commandScale: Float,
)
