package com.talralor.minifollow.tracking

/**
 * "Crop then scale in one pass" NV21 routine.
 *
 * The caller provides:
 *   - source luma + chroma buffers
 *   - the chosen `TrackingCropRegion` (left, top, width, height)
 *   - the desired output dimension
 *
 * It writes the crop directly into a caller's NV21 buffer, converting
 * crop geometry into per-row / per-column integer sub-sampling indexes
 * on demand.
 *
 * Constraints:
 * - input: source NV21 bytes plus crop
 * - output: NV21 ByteArray
 * - side-effects: lazily reallocates mapping arrays
 *
 * @property yXMap Cached x sub-sampling map for the destination luma width
 * @property uvXMap Cached x sub-sampling map for the destination chroma width
 */
class Nv21CropScaler {
    /**
     * These maps are reused across calls. resize reallocates them only when the output width
     * changes.
     */
    var yXMap = IntArray(0)
    var uvXMap = IntArray(0)

    fun resize(size: Int) {
        if (yXMap.size != size) yXMap = IntArray(size)
        val uvSize = size / 2
        if (uvXMap.size != uvSize) uvXMap = IntArray(uvSize)
    }

    // Kept synchronised so another thread can't trample the cached x-maps
    // while a call is in progress.
    @Synchronized
    internal fun cropScale(
        source: ByteArray, frameOffset: Int, frameHeight: Int, rowStride: Int,
        cropRegion: TrackingCropRegion, outWidth: Int, outHeight: Int, output: ByteArray
    ) {
        require(frameOffset >= 0)
        require(frameHeight > 0 && frameHeight and 1 == 0)
        require(rowStride >= cropRegion.frameWidth)
        require(cropRegion.frameHeight == frameHeight)
        require(cropRegion.left >= 0 && cropRegion.top >= 0)
        require(cropRegion.left + cropRegion.width <= cropRegion.frameWidth)
        require(cropRegion.top + cropRegion.height <= frameHeight)
        // Even crop edges and sizes keep the crop aligned to the 2x2 luma blocks that share one VU
        // pair.
        require(cropRegion.left and 1 == 0 && cropRegion.top and 1 == 0 && cropRegion.width >= 2 && cropRegion.width and 1 == 0 && cropRegion.height >= 2 && cropRegion.height and 1 == 0)
        require(outWidth >= 2 && outWidth and 1 == 0 && outHeight >= 2 && outHeight and 1 == 0)
        require(output.size >= FrameScaler.instance.frameBufferSize(outWidth, outHeight))
        // A full NV21 frame is rowStride * frameHeight luma bytes plus half as many chroma bytes.
        // The Long arithmetic avoids Int overflow.
        require(frameOffset + 3L * rowStride * frameHeight / 2L <= source.size)
        resize(outWidth)

        val cropX = cropRegion.left
        val cropY = cropRegion.top
        val cropW = cropRegion.width
        val cropH = cropRegion.height
        val cropX1 = cropX + cropW

        // Recompute the x sub-sample maps for this crop and destination width.
        for (outX in 0 until outWidth) {
            // The Long product avoids overflow. For example, with cropX 100, cropW 200 and
            // outWidth 100, outX 50 maps to source column 200.
            val srcX = cropX + (outX.toLong() * cropW / outWidth).toInt()
            yXMap[outX] = srcX.coerceAtMost(cropX1 - 1)
        }
        for (outUvX in uvXMap.indices) {
            val srcUvX = cropX + ((outUvX * 2).toLong() * cropW / outWidth).toInt()
            // The index is even and at most cropX1 - 2, so the V byte and the U byte at +1 both
            // stay inside the crop.
            uvXMap[outUvX] = (srcUvX and 1.inv()).coerceIn(cropX, cropX1 - 2)
        }

        for (outY in 0 until outHeight) {
            val srcY = cropY + (outY.toLong() * cropH / outHeight).toInt()
            val yRow = frameOffset + srcY.coerceAtMost(cropY + cropH - 1) * rowStride
            val outRow = outY * outWidth
            for (outX in 0 until outWidth) {
                output[outRow + outX] = source[yRow + yXMap[outX]]
            }
        }

        val uvBase = frameOffset + rowStride * frameHeight
        val outUvBase = outWidth * outHeight
        for (outUvY in 0 until outHeight / 2) {
            val srcUvY = cropY + ((outUvY * 2).toLong() * cropH / outHeight).toInt()
            // For example, with cropY 40, cropH 200 and outHeight 100, outUvY 25 reads source row
            // 140, which is chroma row 70.
            val uvY = ((srcUvY and 1.inv()).coerceIn(cropY, cropY + cropH - 2)) / 2
            val uvRow = uvBase + uvY * rowStride
            val outUvRow = outUvBase + outUvY * outWidth
            for (outUvX in uvXMap.indices) {
                val srcUv = uvRow + uvXMap[outUvX]
                val outUvIndex = outUvRow + outUvX * 2
                output[outUvIndex] = source[srcUv]
                output[outUvIndex + 1] = source[srcUv + 1]
            }
        }
    }
}
