package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Person bounding box with its detection score.
 *
 * Constraints:
 * - input: `Rect`
 * - output: Derived Geometry
 * - side-effects: None
 *
 * @property bounds Rect
 * @property score Float
 */
data class PersonBox(
    val bounds: Rect,
    val score: Float
) {
    /** Centroid of the bounding box; Java reads it as a packed long (x in the high 32 bits). */
    @get:JvmName("getCenter")
    val center: Offset get() = Offset((bounds.left + bounds.right) * 0.5f, (bounds.top + bounds.bottom) * 0.5f)

    /** Bounding-box width. */
    val width: Float get() = bounds.right - bounds.left

    /** Bounding-box height. */
    val height: Float get() = bounds.bottom - bounds.top
}
