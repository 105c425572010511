/*
 * Named sync point with optional host epoch and monotonic nanosecond readings.
 */
package app.diagnostics

data class DiagnosticSyncMarker(
    val name: String,
    val hostEpochNs: Long? = null,
    val hostMonoNs: Long? = null,
)
