/*
 * Describes an integer sub-rectangle of a frame of known size, with helpers to test for the full
 * frame, compare frame sizes, find the crop's offset in a row-major buffer, and map rects from a
 * scaled crop back to frame pixels.
 */
package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect

internal data class TrackingCropRegion(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
    val frameWidth: Int,
    val frameHeight: Int
) {
    val isFullFrame: Boolean get() {
        return left == 0 && top == 0 && width == frameWidth && height == frameHeight
    }

    // Maps a rect from the cropped source's coordinates back into full-frame coordinates.
    fun mapLocalRect(localRect: Rect, sourceWidth: Int, sourceHeight: Int): Rect {
        // A zero or negative source size would divide by zero, so the rect comes back unmapped.
        if (sourceWidth <= 0 || sourceHeight <= 0) return localRect
        // E.g. a crop 200 wide at left 100, scaled to 100 wide for detection, gives scaleX 2, so a
        // local left of 10 maps to 120.
        val scaleX = width.toFloat() / sourceWidth.toFloat()
        val scaleY = height.toFloat() / sourceHeight.toFloat()
        return Rect(
            left = (left + localRect.left * scaleX).coerceIn(0f, frameWidth.toFloat()),
            top = (top + localRect.top * scaleY).coerceIn(0f, frameHeight.toFloat()),
            right = (left + localRect.right * scaleX).coerceIn(0f, frameWidth.toFloat()),
            bottom = (top + localRect.bottom * scaleY).coerceIn(0f, frameHeight.toFloat())
        )
    }

    fun matchesFrameSize(frameWidth: Int, frameHeight: Int): Boolean {
        return this.frameWidth == frameWidth && this.frameHeight == frameHeight
    }

    /**
     * Offset of the crop's top-left element when each row holds stride elements.
     */
    fun toLinearIndex(stride: Int): Int = top * stride + left

    companion object {
        fun fromSize(width: Int, height: Int): TrackingCropRegion {
            // Negative sizes become 0.
            return TrackingCropRegion(0, 0, width.coerceAtLeast(0), height.coerceAtLeast(0), width.coerceAtLeast(0), height.coerceAtLeast(0))
        }
    }
}
