/*
 * A person box in frame pixels with a score clamped to 0..1.
 */
package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect

data class PoseBoxMeasurement(
    val rect: Rect, // Pixels
    val score: Float,
)
