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
 * @property rect Rect
 * @property score Float
 */
data class PersonBox(
    val rect: Rect,
    val score: Float
) {
    /** Centroid of the bounding box. */
    val center: Offset get() = Offset((rect.left + rect.right) * 0.5f, (rect.top + rect.bottom) * 0.5f)

    /** Bounding-box width. */
    val width: Float get() = rect.right - rect.left

    /** Bounding-box height. */
    val height: Float get() = rect.bottom - rect.top
}
