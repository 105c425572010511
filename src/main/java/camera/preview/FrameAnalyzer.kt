/*
 * Decides whether a luma (Y) plane shows enough visible detail by sampling it on a coarse grid of
 * about six by six points. The two check functions only map their frame type's fields onto
 * analyzeLuma. analyzeLuma tries a series of tests in turn and accepts the frame on the first one
 * that passes. Its thresholds loosen as the requested negative exposure grows or as the frame gets
 * darker.
 */
package camera.preview

import kotlin.math.max

object FrameAnalyzer {

    fun checkRawFrame(
        frame: PreviewRawYuvFrame,
        minRequestedEv: Float,
        rescue: Boolean
    ): Boolean {
        return analyzeLuma(
            bytes = frame.data,
            startOffset = frame.offset,
            width = frame.width,
            height = frame.height,
            stride = frame.rowStride,
            minRequestedEv = minRequestedEv,
            rescue = rescue
        )
    }

    /**
     * Reads the analysis fields, which cover the whole frame unless the caller set a separate
     * region.
     */
    fun checkYuvFrame(
        frame: PreviewYuvFrame,
        minRequestedEv: Float,
        rescue: Boolean
    ): Boolean {
        return analyzeLuma(
            bytes = frame.analysisData,
            startOffset = frame.analysisOffset,
            width = frame.analysisWidth,
            height = frame.analysisHeight,
            stride = frame.analysisRowStride,
            minRequestedEv = minRequestedEv,
            rescue = rescue
        )
    }

    /**
     * Samples the luma plane on a coarse grid and reports whether the frame
     * shows enough visible detail; thresholds relax for dark frames.
     */
    fun analyzeLuma(
        bytes: ByteArray,
        startOffset: Int,
        width: Int,
        height: Int,
        stride: Int,
        minRequestedEv: Float,
        rescue: Boolean
    ): Boolean {
        // runCatching is inline, so each return inside it leaves analyzeLuma directly. Any
        // exception, such as an out-of-range read, becomes false.
        return runCatching {
            if (width <= 1 || height <= 1) return false
            if (stride < width) return false
            // The buffer must hold stride*height bytes after startOffset, so the last row also
            // needs its full stride of bytes.
            val requiredBytes = offsetOf(startOffset, stride, height)
            if (startOffset < 0 || requiredBytes > bytes.size) return false

            var minY = 255
            var maxY = 0
            var sum = 0
            var samples = 0
            var strongSamples = 0
            var midSamples = 0
            var dimSamples = 0
            var revealSamples = 0
            // For example, width 640 gives xStep 106 and columns 53, 159, 265, 371, 477 and 583.
            // Height 480 gives yStep 80 and rows 40 to 440, which makes 36 samples in all.
            val xStep = max(1, width / 6)
            val yStep = max(1, height / 6)
            for (y in yStep / 2 until height step yStep) {
                val row = startOffset + (y * stride)
                for (x in xStep / 2 until width step xStep) {
                    val gray = bytes[row + x].toInt() and 0xFF
                    if (gray < minY) minY = gray
                    if (gray > maxY) {
                        maxY = gray
                    }
                    // The brightness buckets overlap: a sample above 55 also counts as mid, dim
                    // and reveal. The scan stops early with true as soon as five bright samples
                    // are seen.
                    if (gray > 55) strongSamples++
                    if (gray > 38) midSamples++
                    if (gray > 20) dimSamples++
                    if (gray > 6) revealSamples++
                    sum += gray
                    samples++
                    if (strongSamples >= 5) return true
                }
            }

            if (samples < 6) return false
            val avgY = sum.toFloat() / samples
            val contrast = maxY - minY

            // A requested EV of -1.5 gives 0.5. Zero or a positive EV gives 0, and -3 or lower
            // gives 1.
            val compTightness = (-minRequestedEv).coerceIn(0f, 3f) / 3f
            val darknessBoost = when {
                maxY < 25 -> 1.0f
                maxY < 38 -> 0.75f
                avgY < 24f -> 0.6f
                else -> 0f
            }
            val modeBoost = max(compTightness, darknessBoost)
            val strongNeeded = when {
                modeBoost > 0.85f -> 2
                modeBoost > 0.45f -> 3
                else -> 5
            }
            val midNeeded = when {
                modeBoost > 0.85f -> 2
                modeBoost > 0.45f -> 3
                else -> 5
            }
            // Above a boost of 0.45, samples brighter than 38 are counted instead of those
            // brighter than 55, and fewer of them are needed.
            val countCheck = if (modeBoost > 0.45f) midSamples else strongSamples
            if (countCheck >= (if (modeBoost > 0.45f) midNeeded else strongNeeded)) {
                return true
            }

            if (samples < 12) return false

            // With modeBoost 0.5, the frame needs contrast of at least 12.5 and a peak of at least
            // 38. Failing that, the next test accepts contrast of at least 7.5 with a peak above
            // 14.
            val contrastThreshold = lerp(18f, 7f, modeBoost).coerceAtLeast(5f)
            val peakThreshold = lerp(50f, 26f, modeBoost).coerceAtLeast(22f)
            val relaxedContrast = lerp(10f, 5f, modeBoost).coerceAtLeast(4f)
            if (contrast >= contrastThreshold && maxY >= peakThreshold) return true
            if (modeBoost > 0.35f && contrast >= relaxedContrast && maxY > 14) return true

            if (modeBoost > 0.7f && contrast >= 5 && maxY >= 12 && dimSamples >= 4) {
                return true
            }

            // With 36 samples, the rescue test needs at least 6 samples brighter than 6, along
            // with contrast of at least 3 and a peak of at least 8.
            if (rescue) {
                val relaxedDarkDetect = modeBoost > 0.45f && contrast >= 3 && maxY >= 8 &&
                    (revealSamples >= max(4, samples / 6))
                if (relaxedDarkDetect) return true
            }

            false
        }.getOrDefault(false)
    }

    /**
     * A stride or row count of zero or less adds nothing and returns start unchanged.
     */
    fun offsetOf(start: Int, stride: Int, rows: Int): Int {
        if (stride <= 0 || rows <= 0) return start
        return start + stride * rows
    }

    /**
     * The result is not clamped, so a t outside 0..1 extrapolates past start or end.
     */
    fun lerp(start: Float, end: Float, t: Float): Float {
        return start + (end - start) * t
    }
}
