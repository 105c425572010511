/*
 * Maps elapsed time in a gimbal identification run to the segment active at that moment and its
 * scaled command. Segments run back to back in list order, and the amplitude is clamped and then
 * multiplied by the segment's scale. Empty profiles report idle and finished, and times past the
 * end report done with a zero command.
 */
package app.diagnostics

internal data class GimbalIdentificationProfile(
    val id: String,
    val samplePeriodMs: Long,
    val segments: List<TimedCommandSegment>,
) {
    /**
     * The sum is recomputed on every call; for the registry's default profile it is 9800 ms.
     */
    fun totalDurationMs(): Long = segments.sumOf { it.durationMs }

    fun sampleAt(
        elapsedMs: Long,
        amplitudeNormalized: Float,
    ): GimbalIdentificationSample {
        if (segments.isEmpty()) {
            return GimbalIdentificationSample(
                label = "idle",
                commandNormalized = 0f,
                elapsedMs = elapsedMs,
                phaseElapsedMs = 0L,
                isFinished = true,
            )
        }
        // At or past the total, the run reports done with a zero command, so polling the default
        // profile at 9800 ms or later stops the command.
        if (elapsedMs >= totalDurationMs()) {
            return GimbalIdentificationSample(
                label = "done",
                commandNormalized = 0f,
                elapsedMs = elapsedMs,
                phaseElapsedMs = 0L,
                isFinished = true,
            )
        }
        // For example, 0.9 becomes 0.60 and 0.01 becomes 0.05.
        val clampedAmplitude = amplitudeNormalized.coerceIn(0.05f, 0.60f)
        var cursor = 0L
        // cursor holds each segment's start offset, and the first segment whose end is past
        // elapsedMs wins. For the default profile at 2000 ms with amplitude 0.22, settle_0 ends at
        // 1500 and step_pos_1 ends at 2700, giving step_pos_1, command 0.22 and phase time 500 ms.
        for (segment in segments) {
            val next = cursor + segment.durationMs
            if (elapsedMs < next) {
                // A negative elapsedMs lands in the first segment with its phase time floored at
                // 0, and the product is clamped to -1..1.
                return GimbalIdentificationSample(
                    label = segment.label,
                    commandNormalized = (clampedAmplitude * segment.commandScale).coerceIn(-1f, 1f),
                    elapsedMs = elapsedMs,
                    phaseElapsedMs = (elapsedMs - cursor).coerceAtLeast(0L),
                    isFinished = false,
                )
            }
            cursor = next
        }
        return GimbalIdentificationSample(
            label = "done",
            commandNormalized = 0f,
            elapsedMs = elapsedMs,
            phaseElapsedMs = 0L,
            isFinished = true,
        )
    }
}
