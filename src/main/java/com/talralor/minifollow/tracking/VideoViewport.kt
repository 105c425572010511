/*
 * Relates frame pixels to an on-screen video rectangle: toPersonBox scales and offsets a person
 * box from frame pixels into the rectangle, and toNormalizedMetrics gives a person's centre
 * relative to the rectangle's centre and half-size, plus their height relative to the rectangle's
 * height.
 */
package com.talralor.minifollow.tracking

import androidx.compose.ui.geometry.Rect

data class VideoViewport(val rect: Rect) {
    fun toPersonBox(person: PersonBox?, frameWidth: Int, frameHeight: Int): PersonBox? {
        if (person == null) return null
        if (frameWidth <= 0 || frameHeight <= 0) return null
        // E.g. a rect 960 wide at left 40 showing a 1920-wide frame gives scaleX 0.5, so frame x
        // 100 lands at 90.
        val scaleX = (rect.right - rect.left) / frameWidth
        val scaleY = (rect.bottom - rect.top) / frameHeight
        return PersonBox(
            bounds = Rect(
                left = rect.left + person.bounds.left * scaleX,
                top = rect.top + person.bounds.top * scaleY,
                right = rect.left + person.bounds.right * scaleX,
                bottom = rect.top + person.bounds.bottom * scaleY
            ),
            score = person.score
        )
    }

    fun toNormalizedMetrics(person: PersonBox?): NormalizedLayoutBoxMetrics? {
        if (person == null) return null
        val halfWidth = (rect.right - rect.left) * 0.5f
        val halfHeight = (rect.bottom - rect.top) * 0.5f
        if (halfWidth <= 0f || halfHeight <= 0f) return null
        val centerX = (rect.left + rect.right) * 0.5f
        val centerY = (rect.top + rect.bottom) * 0.5f
        // The height ratio is clamped to 0.05..2, so a person more than twice the rect's height
        // still reads as 2.
        return NormalizedLayoutBoxMetrics(
            TrackingGeometry.normalizeCoordinate(person.center.x, centerX, halfWidth),
            TrackingGeometry.normalizeCoordinate(person.center.y, centerY, halfHeight),
            (person.height / (rect.bottom - rect.top)).coerceIn(0.05f, 2f)
        )
    }
}
