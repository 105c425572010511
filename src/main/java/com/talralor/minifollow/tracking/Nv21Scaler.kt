/*
 * Scales an NV21 frame into a caller's buffer by nearest-neighbour sampling. scaleInto gets index
 * tables from obtainPlan, copies one luma byte per output pixel, then copies interleaved chroma
 * pairs at half resolution in both directions. obtainPlan keeps a single plan in cachedPlan and
 * swaps it out whenever the geometry changes.
 */
package com.talralor.minifollow.tracking

/**
 * Cached nearest-neighbour band scaler for NV21 buffers.
 *
 * Caches the index mappings keyed by source rectangle + output size, so repeated
 * calls with the same geometry reuse them.
 *
 * Constraints:
 * - input: NV21 ByteArray, source geometry
 * - output: NV21 ByteArray into caller buffer
 * - side-effects: caches the last scaling plan
 */
class Nv21Scaler {

    /**
     * Holds the six geometry values used as the cache key, plus the precomputed luma and chroma
     * row offsets and column maps.
     */
    data class Nv21ScalePlan(
        val sourceOffset: Int,
        val srcWidth: Int,
        val srcHeight: Int,
        val srcRowStride: Int,
        val outWidth: Int,
        val outHeight: Int,
        val yRowOffsets: IntArray,
        val yXMap: IntArray,
        val uvRowOffsets: IntArray,
        val uvXMap: IntArray
    )

    var cachedPlan: Nv21ScalePlan? = null

    fun obtainPlan(
        sourceOffset: Int,
        srcWidth: Int,
        srcHeight: Int,
        srcRowStride: Int,
        outWidth: Int,
        outHeight: Int
    ): Nv21ScalePlan {
        // Only the one most recent plan is checked, so alternating between two geometries rebuilds
        // the tables on every call.
        cachedPlan?.let { plan ->
            if (plan.sourceOffset == sourceOffset &&
                plan.srcWidth == srcWidth &&
                plan.srcHeight == srcHeight &&
                plan.srcRowStride == srcRowStride &&
                plan.outWidth == outWidth &&
                plan.outHeight == outHeight
            ) {
                return plan
            }
        }
        val yRowOffsets = IntArray(outHeight)
        for (outY in 0 until outHeight) {
            // Integer division rounds the row down, e.g. srcHeight 480, outHeight 240: outY 3
            // gives 3*480/240 = 6.
            val srcY = (outY * srcHeight / outHeight).coerceAtMost(srcHeight - 1)
            // Luma row offsets already include sourceOffset, so scaleInto adds only the column.
            yRowOffsets[outY] = sourceOffset + srcY * srcRowStride
        }
        val yXMap = IntArray(outWidth)
        for (outX in 0 until outWidth) {
            yXMap[outX] = (outX * srcWidth / outWidth).coerceAtMost(srcWidth - 1)
        }
        val uvRows = outHeight / 2
        val uvRowOffsets = IntArray(uvRows)
        for (outUvY in 0 until uvRows) {
            // Picks an even source row and halves it to get a chroma row, e.g. outUvY 3 with 480
            // to 240 gives 12, then 6. The cap at srcHeight - 2 keeps that row inside the
            // half-height chroma plane.
            val srcUvY = (outUvY * 2 * srcHeight / outHeight).coerceAtMost(srcHeight - 2) / 2
            // Unlike the luma offsets, this leaves out sourceOffset and the plane start, which
            // scaleInto adds as uvBase.
            uvRowOffsets[outUvY] = srcUvY * srcRowStride
        }
        val uvXMap = IntArray(outWidth / 2)
        for (outUvX in uvXMap.indices) {
            // Clearing bit 0 lands on the first byte of a chroma pair, e.g. 640 to 384: outUvX 1
            // gives 3, which becomes 2.
            val srcX = (outUvX * 2 * srcWidth / outWidth) and 1.inv()
            uvXMap[outUvX] = srcX.coerceAtMost(srcWidth - 2)
        }
        val plan = Nv21ScalePlan(
            sourceOffset, srcWidth, srcHeight, srcRowStride, outWidth, outHeight,
            yRowOffsets, yXMap, uvRowOffsets, uvXMap
        )
        cachedPlan = plan
        return plan
    }

    fun scaleInto(
        source: ByteArray, frameOffset: Int = 0,
        srcWidth: Int, srcHeight: Int, srcRowStride: Int,
        outWidth: Int, outHeight: Int, output: ByteArray
    ) {
        require(output.size >= FrameScaler.instance.frameBufferSize(outWidth, outHeight)) {
            "Output buffer too small for ${outWidth}x$outHeight NV21 frame"
        }
        val plan = obtainPlan(frameOffset, srcWidth, srcHeight, srcRowStride, outWidth, outHeight)
        for (outY in 0 until outHeight) {
            val yRow = plan.yRowOffsets[outY]
            val outRow = outY * outWidth
            for (outX in 0 until outWidth) {
                output[outRow + outX] = source[yRow + plan.yXMap[outX]]
            }
        }
        // The chroma plane begins right after srcHeight luma rows of srcRowStride bytes.
        val uvBase = frameOffset + srcRowStride * srcHeight
        val outUvBase = outWidth * outHeight
        for (outUvY in 0 until outHeight / 2) {
            val uvRow = uvBase + plan.uvRowOffsets[outUvY]
            val outUvRow = outUvBase + outUvY * outWidth
            for (outUvX in plan.uvXMap.indices) {
                val srcUv = uvRow + plan.uvXMap[outUvX]
                val outUvIndex = outUvRow + outUvX * 2
                // Both bytes of the pair are copied in source order, so the V/U interleave is
                // kept.
                output[outUvIndex] = source[srcUv]
                output[outUvIndex + 1] = source[srcUv + 1]
            }
        }
    }
}
