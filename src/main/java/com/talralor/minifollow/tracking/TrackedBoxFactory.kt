/*
 * Turns an optional measurement into a tracked box stamped with the caller's time. The rectangle
 * is clamped to the frame and dropped when either side is below 24 px. The factory holds no state,
 * and release does nothing.
 */
package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect

class TrackedBoxFactory(
) {
    fun trackBox(
        measurement: PoseBoxMeasurement?,
        frameWidth: Int,
        frameHeight: Int,
        nowMs: Long
    ): TrackedPersonBox? {
        // A non-positive frame size gives no box, whatever the measurement.
        if (frameWidth <= 0 || frameHeight <= 0) return null
        val person = measurement?.let {
            val raw = clampRect(it.rect, frameWidth, frameHeight)
            val w = raw.right - raw.left
            val h = raw.bottom - raw.top
            // This return exits trackBox itself, not just the let. A rectangle whose edges are
            // inverted after clamping has a negative size and is also dropped.
            if (w < MinBoxSizePx || h < MinBoxSizePx) return null
            PersonBox(raw, it.score.coerceIn(0f, 1f))
        } ?: return null

        return TrackedPersonBox(person, nowMs)
    }

    /**
     * Clamps each edge on its own and never swaps edges.
     */
    fun clampRect(rect: Rect, frameWidth: Int, frameHeight: Int): Rect {
        return Rect(
            rect.left.coerceIn(0f, frameWidth.toFloat()),
            rect.top.coerceIn(0f, frameHeight.toFloat()),
            rect.right.coerceIn(0f, frameWidth.toFloat()),
            rect.bottom.coerceIn(0f, frameHeight.toFloat()),
        )
    }

    fun release() = Unit

    companion object {
        const val MinBoxSizePx = 24f
    }
}
